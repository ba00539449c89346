/*
 * Callback for a peer's channel open request; the Message it returns is the answer, for example an
 * open failure.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * Answers channel open requests of one channel type.
 */
public interface ChannelRequestHandler {

    Message handle(SshMsgChannelOpen request, Connection connection) throws IOException;
}
