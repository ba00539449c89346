/*
 * Opens a socket to the SOCKS5 proxy and runs the handshake on it in three steps: method
 * negotiation, an optional username/password exchange, then a CONNECT request naming the target by
 * domain. Any bad reply closes the proxy socket and rethrows. On success the socket, read past the
 * final reply, is kept for getSocket.
 */
package com.elrorio.inet.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * A SOCKS5 proxy tunnel (RFC 1928 CONNECT by domain name), with RFC 1929 user/password authentication
 * when a user is set.
 */
public class ProxySOCKS5 implements Proxy {

    private final String proxyHost;
    private final int proxyPort;
    private String user;
    private String passwd;
    private Socket socket;

    public ProxySOCKS5(String proxyHost, int proxyPort) {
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
            proxySocket.connect(new InetSocketAddress(proxyHost, proxyPort), (int) timeout);
            OutputStream out = proxySocket.getOutputStream();
            DataInputStream in = new DataInputStream(proxySocket.getInputStream());

            // greeting: version 5, methods "no authentication" and, with a user, "username/password"
            out.write(user == null ? new byte[] {5, 1, 0} : new byte[] {5, 2, 0, 2});
            out.flush();
            byte[] reply = new byte[2];
            in.readFully(reply);
            // The version must be 5. Method 0 is always accepted, and method 2 only when a user
            // was offered; any other method fails.
            if (reply[0] != 5 || (reply[1] != 0 && (reply[1] != 2 || user == null))) {
                throw new IOException("SOCKS5 proxy accepts none of the offered methods");
            }
            if (reply[1] == 2) {
                byte[] name = user.getBytes("UTF-8");
                byte[] password = (passwd == null ? "" : passwd).getBytes("UTF-8");
                out.write(1);
                // write(int) sends only the low byte, so each length takes one byte.
                out.write(name.length);
                out.write(name);
                out.write(password.length);
                out.write(password);
                out.flush();
                in.readFully(reply);
                // Status 0 means success. reply[0], the sub-negotiation version, is not checked.
                if (reply[1] != 0) {
                    throw new IOException("SOCKS5 proxy authentication failed");
                }
            }

            // CONNECT request by domain name
            byte[] hostBytes = host.getBytes("ISO-8859-1");
            // The bytes are version 5, command 1 (CONNECT), reserved 0, address type 3 (domain
            // name), then the one-byte name length.
            out.write(new byte[] {5, 1, 0, 3, (byte) hostBytes.length});
            out.write(hostBytes);
            // The port goes in network byte order: 8080 is 0x1F90, sent as 0x1F then 0x90.
            out.write(new byte[] {(byte) (port >> 8), (byte) port});
            out.flush();
            byte[] head = new byte[4];
            in.readFully(head);
            if (head[0] != 5 || head[1] != 0) {
                throw new IOException("SOCKS5 proxy connect failed, reply " + head[1]);
            }
            // bound address and port, not needed
            int addressLength = head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte();
            in.readFully(new byte[addressLength + 2]);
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
