/*
 * Callback through which operations report each local directory they create.
 */
package com.elrorio.inet.scp.protocol;

import java.io.File;

/**
 * Told about local changes made by an operation.
 */
public interface OperationListener {

    void onDirectoryCreated(File directory);
}
