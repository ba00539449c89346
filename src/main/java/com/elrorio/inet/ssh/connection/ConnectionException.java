/*
 * IOException subtype for connection-layer failures, built from a message only.
 */
package com.elrorio.inet.ssh.connection;

import java.io.IOException;

public class ConnectionException extends IOException {

    public ConnectionException(String message) {
        super(message);
    }
}
