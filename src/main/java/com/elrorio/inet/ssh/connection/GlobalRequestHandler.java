/*
 * Callback for a peer's global request; the Message it returns is the reply, and it may throw
 * IOException.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * Answers global requests of one name.
 */
public interface GlobalRequestHandler {

    Message handle(SshMsgGlobalRequest request, Connection connection) throws IOException;
}
