/*
 * Opens a direct-tcpip channel: createDirect encodes where the server should connect and where the
 * connection comes from, requests the channel with a fresh id and registers the result.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.util.ConnectionParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A "direct-tcpip" channel (RFC 4254 section 7.2): a TCP connection the server makes on the client's behalf.
 */
public class TcpChannel extends Channel {

    private TcpChannel(Connection connection, long localNo, long remoteNo) throws IOException {
        super(connection, localNo, remoteNo);
    }

    public static TcpChannel createDirect(int remoteHostPort, int localPort, ConnectionParameters remoteHost,
                                          ConnectionParameters originator, Connection connection) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The type data follows RFC order: the host to connect to and its port, then the
        // originator address and port. Host names are UTF-8 SSH strings and ports are uint32
        // values.
        SshString.writeValue(remoteHost.getHost().getBytes("UTF-8"), data);
        SshUint32.writeLongTo(remoteHostPort, data);
        SshString.writeValue(originator.getHost().getBytes("UTF-8"), data);
        SshUint32.writeLongTo(localPort, data);
        // The id is taken from the connection and sent as this side's sender channel. It becomes
        // localNo, while the peer's number comes from the confirmation.
        long id = connection.getNextChannelId();
        SshMsgChannelOpenConfirmation confirmation = connection.requestChannel(
                new SshMsgChannelOpen("direct-tcpip", id, WINDOW_SIZE, MAXIMUM_PACKET_SIZE, data.toByteArray()));
        TcpChannel channel = new TcpChannel(connection, id, confirmation.getSenderChannel());
        connection.addChannel(channel);
        return channel;
    }
}
