/*
 * Extends IpClient so that connect first opens the plain TCP socket, including any proxy and
 * timeouts, then upgrades it to TLS through SecureSocket. The TLS socket replaces the plain one,
 * and the inherited stream getters and disconnect then use it. Certificate paths must be set
 * before connect.
 */
package com.elrorio.inet.ipclientssl;

import com.elrorio.inet.ipclient.IpClient;

import java.io.IOException;

import javax.net.ssl.SSLContext;

/**
 * A TCP client connection secured with TLS as soon as it is open.
 */
public class IpClientSsl extends IpClient {

    /**
     * May be null; it reaches SecureSocket unchanged and matters there only when no certificates
     * are set.
     */
    private final SSLContext context;

    private String serverCertificate;
    private String serverKey;
    private String serverPassphrase;
    private String clientCertificate;
    private String clientKey;
    private String clientPassphrase;

    /**
     * @param context the TLS context to use; null for the default one
     */
    public IpClientSsl(String host, int port, int connectTimeout, SSLContext context) {
        super(host, port, connectTimeout);
        this.context = context;
    }

    public void setServerCertificates(String certificate, String key, String passphrase) {
        serverCertificate = certificate;
        serverKey = key;
        serverPassphrase = passphrase;
    }

    public void setClientCertificates(String certificate, String key, String passphrase) {
        clientCertificate = certificate;
        clientKey = key;
        clientPassphrase = passphrase;
    }

    @Override
    public void connect() throws IOException {
        super.connect();
        SecureSocket secure = new SecureSocket(getSocket(), context);
        // Only values that were set are passed on, so SecureSocket keeps its defaults for the
        // rest.
        if (serverCertificate != null) {
            secure.setServerCertificates(serverCertificate, serverKey, serverPassphrase);
        }
        if (clientCertificate != null) {
            secure.setClientCertificates(clientCertificate, clientKey, clientPassphrase);
        }
        // getSocket performs the handshake, so a handshake failure surfaces from connect, and the
        // plain socket stays installed in that case.
        setSocket(secure.getSocket());
    }
}
