/*
 * Factory the caller supplies: given a command line, it returns an open ScpConnection or throws.
 */
package com.elrorio.inet.scp.protocol;

import com.elrorio.inet.scp.protocol.messages.CommandLine;

/**
 * Opens an scp connection running the given command line, supplied by the caller.
 */
public interface ClientConnector {

    ScpConnection connect(CommandLine commandLine) throws Exception;
}
