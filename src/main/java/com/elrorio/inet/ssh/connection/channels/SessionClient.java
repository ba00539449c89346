/*
 * Opens a session channel. create sends the open request with the caller's id and window size,
 * takes the confirmation that requestChannel returns, and builds the channel from it.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;

import java.io.IOException;

/**
 * A "session" channel opened by the client (RFC 4254 section 6.1).
 */
public class SessionClient extends Channel {

    private SessionClient(Connection connection, long localNo, long remoteNo) throws IOException {
        super(connection, localNo, remoteNo);
    }

    public static SessionClient create(long id, int windowSize, ConnectionClient connection) throws IOException {
        SshMsgChannelOpenConfirmation confirmation = connection.requestChannel(
                new SshMsgChannelOpen("session", id, windowSize, MAXIMUM_PACKET_SIZE, new byte[0]));
        // The remote number comes from the confirmation's sender channel, so the channel can only
        // be built after the reply. It is registered afterwards, and only from then on can the
        // dispatcher route messages to it.
        SessionClient session = new SessionClient(connection, id, confirmation.getSenderChannel());
        connection.addChannel(session);
        return session;
    }
}
