/*
 * Upgrades an already connected socket to TLS in client mode. getSocket builds a context, wraps
 * the plain socket and runs the handshake. The context is either the caller's or the JVM default,
 * or, when certificate files are set, a fresh TLS context built from in-memory key stores: one
 * holding the client key and chain for client authentication, one holding the trusted server
 * certificates. Files are read on every getSocket call.
 */
package com.elrorio.inet.ipclientssl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Layers a client-mode TLS socket over a connected plain socket. Certificates and keys are files,
 * PEM or DER; keys are PKCS#8 (RSA or EC), encrypted when a passphrase is given.
 */
public class SecureSocket {

    private final Socket plain;
    private final SSLContext context;

    private String serverCertificate;
    /**
     * File paths; the server key and passphrase passed to setServerCertificates are not kept.
     */
    private String clientCertificate;
    private String clientKey;
    private String clientPassphrase;

    /**
     * @param context the TLS context to use; null for the default one
     */
    public SecureSocket(Socket plain, SSLContext context) {
        this.plain = plain;
        this.context = context;
    }

    /**
     * Trusts the given server certificate. The server's key and passphrase are not needed on the client.
     */
    public void setServerCertificates(String certificate, String key, String passphrase) {
        serverCertificate = certificate;
    }

    public void setClientCertificates(String certificate, String key, String passphrase) {
        clientCertificate = certificate;
        clientKey = key;
        clientPassphrase = passphrase;
    }

    /**
     * Performs the TLS handshake over the plain socket and returns the secured socket.
     */
    public Socket getSocket() throws IOException {
        SSLContext sslContext;
        try {
            sslContext = createContext();
        } catch (GeneralSecurityException e) {
            // Key and certificate errors are rethrown as SSLException, an IOException, so callers
            // handle a single exception type.
            throw new SSLException(e);
        }
        // autoClose set to true makes closing the TLS socket also close the plain one. The host
        // name comes from the plain socket's address, which can need a reverse lookup if it was
        // connected by IP.
        SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket(plain,
            plain.getInetAddress().getHostName(), plain.getPort(), true);
        socket.setUseClientMode(true);
        // The handshake runs here, so the returned socket is ready for application data.
        socket.startHandshake();
        return socket;
    }

    private SSLContext createContext() throws GeneralSecurityException, IOException {
        if (serverCertificate == null && clientCertificate == null) {
            // With no certificate files, the caller's context or the JVM default is used as is;
            // once any file is set, the caller's context is not used at all.
            return context != null ? context : SSLContext.getDefault();
        }
        KeyManager[] keyManagers = null;
        TrustManager[] trustManagers = null;
        if (clientCertificate != null) {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty in-memory store; a KeyStore can't be used
            // before it is loaded.
            store.load(null, null);
            char[] entryPassword = new char[0];
            // Key and chain share one entry, and the chain's first certificate must be the one
            // that matches the key.
            store.setKeyEntry("client", loadKey(clientKey, clientPassphrase), entryPassword,
                loadCertificates(clientCertificate));
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The factory gets the same password array the entry was stored under, which it needs
            // to recover the key.
            factory.init(store, entryPassword);
            keyManagers = factory.getKeyManagers();
        }
        if (serverCertificate != null) {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            Certificate[] certificates = loadCertificates(serverCertificate);
            for (int i = 0; i < certificates.length; i++) {
                // Each certificate in the file becomes its own trusted entry (server0, server1 and
                // so on), so a file holding a chain trusts every certificate in it.
                store.setCertificateEntry("server" + i, certificates[i]);
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust then rests on these entries only, not on the JVM's default trusted
            // authorities.
            factory.init(store);
            trustManagers = factory.getTrustManagers();
        }
        SSLContext created = SSLContext.getInstance("TLS");
        // A null manager array makes the context use the default one, so a client certificate
        // alone keeps default trust, and a server certificate alone sends no client key.
        created.init(keyManagers, trustManagers, null);
        return created;
    }

    private static Certificate[] loadCertificates(String file) throws GeneralSecurityException, IOException {
        byte[] data = Files.readAllBytes(Paths.get(file));
        // Every certificate in the data is read, PEM or DER, in file order.
        return CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data))
            .toArray(new Certificate[0]);
    }

    private static PrivateKey loadKey(String file, String passphrase) throws GeneralSecurityException, IOException {
        byte[] der = Files.readAllBytes(Paths.get(file));
        String text = new String(der, StandardCharsets.US_ASCII);
        // PEM is recognised by its first bytes; otherwise the file bytes are used as DER.
        if (text.startsWith("-----BEGIN")) {
            StringBuilder body = new StringBuilder();
            // Header and footer lines start with dashes and are dropped; the base64 lines are
            // trimmed and joined, so CRLF files work too.
            for (String line : text.split("\r?\n")) {
                if (!line.startsWith("-----")) {
                    body.append(line.trim());
                }
            }
            der = Base64.getDecoder().decode(body.toString());
        }
        PKCS8EncodedKeySpec spec;
        if (passphrase != null) {
            // With a passphrase, the data must be an EncryptedPrivateKeyInfo; the PBE key is
            // derived with the algorithm named inside it and decrypts to the PKCS#8 spec.
            EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
            spec = info.getKeySpec(SecretKeyFactory.getInstance(info.getAlgName())
                .generateSecret(new PBEKeySpec(passphrase.toCharArray())));
        } else {
            spec = new PKCS8EncodedKeySpec(der);
        }
        try {
            // RSA is tried first. An EC key fails that parse with InvalidKeySpecException and is
            // retried as EC, while any other key type fails with the EC exception.
            return KeyFactory.getInstance("RSA").generatePrivate(spec);
        } catch (InvalidKeySpecException e) {
            return KeyFactory.getInstance("EC").generatePrivate(spec);
        }
    }
}
