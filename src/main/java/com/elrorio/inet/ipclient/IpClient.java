/*
 * Opens one plain TCP socket, either directly or through a java.net.Proxy, applying the connect
 * timeout at construction and the read timeout at connect. The socket is then exposed as streams
 * and can be swapped with setSocket; IpClientSsl uses this to put TLS over it. All setters must
 * run before connect to take effect.
 */
package com.elrorio.inet.ipclient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

/**
 * A TCP client connection with connect and read timeouts, directly or through a proxy.
 */
public class IpClient {

    private final String host;
    private final int port;
    private final int connectTimeout;
    /**
     * Not final, because setReadTimeout may change it; it is applied only inside connect, so a
     * later change leaves an open socket as it was.
     */
    private int readTimeout;

    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyType;

    /**
     * Null until connect; the stream getters and disconnect need it set.
     */
    private Socket socket;

    public IpClient(String host, int port, int connectTimeout) {
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
    }

    public void setProxyHost(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    public void setProxyAuthentication(String username, String password) {
        proxyUser = username;
        proxyPassword = password;
    }

    /**
     * @param type a {@link java.net.Proxy.Type} name
     */
    public void setProxyType(String type) {
        proxyType = type;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void connect() throws IOException {
        // With no proxy host, a direct socket is made. Otherwise proxyType must be a non-null
        // Proxy.Type name, such as SOCKS or HTTP, or valueOf throws.
        Socket plain = proxyHost == null ? new Socket()
            : new Socket(new Proxy(Proxy.Type.valueOf(proxyType), new InetSocketAddress(proxyHost, proxyPort)));
        // A connect timeout of 0 waits without limit, and so does a read timeout of 0 below.
        plain.connect(new InetSocketAddress(host, port), connectTimeout);
        plain.setSoTimeout(readTimeout);
        // The field is set only after connect and setSoTimeout succeed.
        socket = plain;
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * Replaces the connection's socket, e.g. by a TLS socket layered over it.
     */
    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public void disconnect() throws IOException {
        // Closes whatever socket is current, which after IpClientSsl.connect is the TLS socket.
        socket.close();
    }
}
