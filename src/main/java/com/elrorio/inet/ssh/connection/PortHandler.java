/*
 * Sends tcpip-forward global requests for a client and, as a channel request handler, refuses
 * every channel the server opens toward it.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Asks the server for remote port forwarding (RFC 4254 section 7.1). Forwarded channels are refused.
 */
public class PortHandler implements ChannelRequestHandler {

    public RemotePort getPortFor(InetAddress address, int port, ConnectionClient connection) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        SshString.writeValue(address.getHostAddress().getBytes("US-ASCII"), data);
        SshUint32.writeLongTo(port, data);
        connection.globalRequest("tcpip-forward", true, data.toByteArray());
        // The RemotePort is built from the arguments, not from anything in a reply.
        return new RemotePort(address, port);
    }

    public Message handle(SshMsgChannelOpen request, Connection connection) {
        // SSH_OPEN_ADMINISTRATIVELY_PROHIBITED
        return new SshMsgChannelOpenFailure(request.getSenderChannel(), 1L, "", "");
    }
}
