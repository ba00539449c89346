/*
 * Opens a socket to the HTTP proxy and sends a CONNECT request for host:port. On a 2xx status it
 * skips the response headers, leaving the socket positioned at the tunnelled data. Any failure
 * closes the proxy socket and rethrows. getSocket returns null until a connect succeeds.
 */
package com.elrorio.inet.util;

import com.elrorio.util.LineReader;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Base64;

import javax.net.SocketFactory;

/**
 * An HTTP proxy tunnel (CONNECT method), with Basic proxy authorization when a user is set.
 */
public class ProxyHTTP implements Proxy {

    private final String proxyHost;
    private final int proxyPort;
    private String user;
    private String passwd;
    private Socket socket;

    public ProxyHTTP(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setUserPasswd(String user, String passwd) {
        this.user = user;
        this.passwd = passwd;
    }

    public void connect(SocketFactory factory, String host, int port, long timeout) throws Exception {
        Socket proxySocket = factory == null ? new Socket() : factory.createSocket();
        try {
            // Socket.connect takes an int timeout in milliseconds, where 0 waits without limit.
            // The cast narrows the long.
            proxySocket.connect(new InetSocketAddress(proxyHost, proxyPort), (int) timeout);
            StringBuilder request = new StringBuilder("CONNECT " + host + ":" + port + " HTTP/1.0\r\n");
            if (user != null) {
                // A null password is sent as empty, so the encoded text is "user:".
                String credentials = user + ":" + (passwd == null ? "" : passwd);
                request.append("Proxy-Authorization: Basic ")
                        .append(Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8"))).append("\r\n");
            }
            request.append("\r\n");
            OutputStream out = proxySocket.getOutputStream();
            out.write(request.toString().getBytes("ISO-8859-1"));
            out.flush();

            LineReader reader = new LineReader(proxySocket.getInputStream());
            String status = reader.readLine();
            // Splits on runs of spaces. For "HTTP/1.0 200 Connection established", fields[1] is
            // "200", which passes. A missing or one-word status line fails.
            String[] fields = status == null ? new String[0] : status.trim().split(" +");
            if (fields.length < 2 || !fields[1].startsWith("2")) {
                throw new IOException("HTTP proxy refused the tunnel: " + status);
            }
            String line;
            // Reads lines until the empty one that ends the headers. A proxy that closes the
            // connection first causes a failure.
            do {
                line = reader.readLine();
                if (line == null) {
                    throw new IOException("HTTP proxy closed the connection");
                }
            } while (line.length() > 0);
            socket = proxySocket;
        } catch (Exception e) {
            proxySocket.close();
            throw e;
        }
    }

    public Socket getSocket() {
        return socket;
    }
}
