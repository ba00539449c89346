/*
 * Client side of the SSH connection layer: the constructor installs a dispatcher, registers a
 * PortHandler for incoming channel-open messages and only then starts the reader thread, so the
 * first message already finds both. Its methods open sessions, remote port forwards and direct TCP
 * channels, each built through helpers that are given this connection.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.ssh.connection.channels.TcpChannel;
import com.elrorio.inet.ssh.transport.ProtocolVersion;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.net.InetAddress;

public class ConnectionClient extends Connection {

    /**
     * A single handler is shared by every remote port this client opens, and it also answers
     * incoming channel-open messages.
     */
    protected final PortHandler handler = new PortHandler();

    public ConnectionClient(Transport transport, ConnectionConfiguration configuration) {
        super(transport, configuration);
        // Must be set before start, because the reader thread dispatches every message through it.
        dispatcher = new Connection$Dispatcher(this);
        addChannelHandler(strings[1], handler);
        start();
    }

    public SessionClient openSession(long remoteChannelId, int windowSize) throws IOException {
        return SessionClient.create(remoteChannelId, windowSize, this);
    }

    public RemotePort openRemotePort(InetAddress address, int port) throws IOException {
        Checks.checkNotNull(address);
        // Rejects negative ports, so 0 is accepted and -1 fails with the message text followed by
        // "-1"; the PortHandler then creates the port or returns one it already holds.
        Checks.checkNotLess(port, 0L, strings[0] + port);
        return handler.getPortFor(address, port, this);
    }

    /**
     * The remote host must be non-null, while the originator is passed on unchecked.
     */
    public Channel openRemoteConnection(int remoteHostPort, int localPort, ConnectionParameters remoteHost,
                                        ConnectionParameters originator) throws IOException {
        Checks.checkNotNull(remoteHost);
        return TcpChannel.createDirect(remoteHostPort, localPort, remoteHost, originator, this);
    }

    /**
     * Uses this machine's local address with port 0 as the originator; resolving the local host
     * can fail with an IOException before any channel is opened.
     */
    public Channel openRemoteConnection(int remoteHostPort, int localPort, ConnectionParameters remoteHost)
            throws IOException {
        String hostAddress = InetAddress.getLocalHost().getHostAddress();
        return openRemoteConnection(remoteHostPort, localPort, remoteHost,
                new ConnectionParameters(hostAddress, 0));
    }

    /**
     * Delegates to the transport, so it reports whatever version the transport recorded during its
     * handshake.
     */
    public ProtocolVersion getServerVersion() {
        return transport.getServerVersion();
    }

    private static final String[] strings = new String[2];

    // Decodes the XOR-obfuscated string constants.
    static {
        // Both strings go through the same five-key XOR cycle, and each result is interned.
        String[] array = strings;
        array[0] = "";
        array[1] = "";
        array = strings;
        char[] chars = array[0].toCharArray();
        int length = chars.length;
        int index = 0;
        while (true) {
            if (length <= index) break;
            char c = chars[index];
            char decoded = c;
            switch (index % 5) {
            case 0:
                decoded ^= 54;
                break;
            case 1:
                decoded ^= 87;
                break;
            case 2:
                decoded ^= 39;
                break;
            case 3:
                decoded ^= 38;
                break;
            case 4:
                decoded ^= 68;
                break;
            }
            chars[index] = decoded;
            index++;
            length = length;
        }
        array[0] = new String(chars).intern();
        array = strings;
        char[] chars2 = array[1].toCharArray();
        int length2 = chars2.length;
        int index2 = 0;
        while (true) {
            if (length2 <= index2) break;
            char c2 = chars2[index2];
            char decoded2 = c2;
            switch (index2 % 5) {
            case 0:
                decoded2 ^= 54;
                break;
            case 1:
                decoded2 ^= 87;
                break;
            case 2:
                decoded2 ^= 39;
                break;
            case 3:
                decoded2 ^= 38;
                break;
            case 4:
                decoded2 ^= 68;
                break;
            }
            chars2[index2] = decoded2;
            index2++;
            length2 = length2;
        }
        array[1] = new String(chars2).intern();
    }
}
