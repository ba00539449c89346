/*
 * Reaches host:port by tunnelling through an SSH server. connect opens a TCP socket to the SSH
 * server using the timeouts in SshParameters and starts an SSH transport on it. It then opens a
 * channel that asks the server to connect onward to the target. The stream getters and disconnect
 * all work on that channel, so they need connect to have succeeded first.
 */
package com.elrorio.inet.ipclientssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionConfiguration;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection to host:port forwarded through an SSH server (a direct-tcpip channel).
 */
public class IpClientSsh {

    private final SshParameters parameters;
    private final String host;
    private final int port;

    private ConnectionClient connection;
    private Channel channel;

    /**
     * @param parameters the SSH server, its timeouts and host key verifier
     * @param host the host to reach from the SSH server
     * @param port the port to reach from the SSH server
     * @param timeout not used: the SSH socket takes its timeouts from the parameters
     */
    public IpClientSsh(SshParameters parameters, String host, int port, int timeout) {
        this.parameters = parameters;
        this.host = host;
        this.port = port;
    }

    public void connect() throws IOException {
        // The parameters check runs first, before any socket is opened.
        Checks.checkNotNull(parameters);
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(parameters.getSshHostname(), parameters.getSshPort()),
            (int) parameters.getConnectionTimeout());
        socket.setSoTimeout((int) parameters.getReadingTimeout());
        // The transport takes the plain socket and the host key verifier from the parameters.
        Transport transport = new Transport(socket, parameters.getHostKeyVerifier());
        try {
            transport.startClient();
        } catch (IOException e) {
            // When the transport fails to start, it is closed before rethrowing, and connection
            // and channel stay null.
            transport.close();
            throw e;
        }
        connection = new ConnectionClient(transport, new ConnectionConfiguration());
        // The channel targets the host and port given to the constructor; its streams carry the
        // forwarded TCP data.
        channel = connection.openRemoteConnection(port, 0, new ConnectionParameters(host, port));
    }

    public InputStream getInputStream() {
        // Valid only after connect, since the channel is null before it.
        return channel.getInputStream();
    }

    public OutputStream getOutputStream() {
        return channel.getOutputStream();
    }

    public void disconnect() {
        // The channel is closed before the connection it runs on.
        channel.close();
        connection.close();
    }
}
