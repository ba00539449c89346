/*
 * Holds everything an SSH session needs: connection settings, user credentials, an optional
 * private key file with its passphrase, and a host key verifier. Most accessors keep no state of
 * their own and delegate to the held ConnectionParameters or User, so replacing either through its
 * setter changes what every delegating getter reports. The convenience constructors all funnel
 * into the full constructor and fill in defaults: port 22, a 30000 ms timeout, an empty password
 * or passphrase, and a fingerprint verifier. Whenever a key file is supplied, the key is loaded
 * into the User at once, and any failure surfaces as IllegalArgumentException.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Checks;

import java.io.File;
import java.io.Serializable;
import java.security.KeyPair;

/**
 * A bean describing SSH parameters - SSH host name, SSH user name and connection
 * parameters, host keys management and user keys pair.
 */
public class SshParameters implements Serializable {

    private static final int DEFAULT_PORT = 22;
    /**
     * 30 * 1000 = 30000 ms; only the host/port constructor at 504 uses it, and every convenience
     * constructor reaches that one.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 30 * 1000;      // 30 seconds

    /**
     * Unmasked once at class load by decode; these supply the range-check message and the toString
     * labels.
     */
    private static final String TIMEOUT_RANGE_MESSAGE = decode("");
    private static final String HOST_KEY_VERIFIER_LABEL = decode("");
    private static final String USER_LABEL = decode("");
    private static final String TO_STRING_PREFIX = decode("");
    private static final String PRIVATE_KEY_FILE_LABEL = decode("");
    private static final String PASSPHRASE_LABEL = decode("");

    private ConnectionParameters connectionParameters;
    private User user;
    private File privateKeyFile;
    private String passphrase;
    private HostKeyVerifier hostKeyVerifier;

    /**
     * Requires non-null connection parameters, user and verifier; the key file and passphrase may
     * be null.
     */
    public SshParameters(ConnectionParameters connectionParameters,
                         User user,
                         File privateKeyFile, String privateKeyPassphrase, HostKeyVerifier hostKeyVerifier) {
        Checks.checkNotNull(connectionParameters);
        this.connectionParameters = connectionParameters;

        Checks.checkNotNull(user);
        this.user = user;

        this.privateKeyFile = privateKeyFile;
        passphrase = privateKeyPassphrase;

        Checks.checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;

        // Must stay after the user assignment, since loading stores the key pair into user; a null
        // file skips loading.
        loadPrivateKey();
    }

    public SshParameters(String host, int port,
                         String username, String password, File privateKeyFile, String privateKeyPassphrase) {
        // The default verifier starts with an empty known-keys set, so it rejects every host key
        // until fingerprints are added through its getKnownKeys.
        this(new ConnectionParameters(host, port, DEFAULT_CONNECTION_TIMEOUT),
                new User(username, password), privateKeyFile, privateKeyPassphrase,
                new HostKeyFingerprintVerifier(new SshHostKeys()));
    }

    /**
     * Note the argument order: passphrase before file. The call goes to 521, which passes the
     * password "", so key authentication is set up without a password.
     */
    public SshParameters(String sshHostname, String sshUsername, String privateKeyPassphrase, File privateKeyFile) {
        this(sshHostname, DEFAULT_PORT, sshUsername, privateKeyPassphrase, privateKeyFile);
    }

    public SshParameters(String sshHostname, int sshPort, String sshUsername, File privateKeyFile) {
        // Calls the (host, port, username, passphrase, file) overload with an empty passphrase,
        // not an empty password.
        this(sshHostname, sshPort, sshUsername, "", privateKeyFile);
    }

    public SshParameters(String sshHostname, String sshUsername, File privateKeyFile) {
        this(sshHostname, DEFAULT_PORT, sshUsername, privateKeyFile);
    }

    public SshParameters(String host, int port,
                         String username, String privateKeyPassphrase, File privateKeyFile) {
        this(host, port, username, "", privateKeyFile, privateKeyPassphrase);
    }

    public SshParameters(String sshHostname, String sshUsername, String sshPassword) {
        this(sshHostname, DEFAULT_PORT, sshUsername, sshPassword);
    }

    public SshParameters(String host, int port,
                         String username, String password) {
        // A null key file means no key is loaded and the User keeps whatever key pair it already
        // has.
        this(host, port, username, password, null, "");
    }

    /**
     * Rebuilds the connection parameters and user through their own constructors, but shares the
     * same verifier and file references, and reloads the key file if one is set.
     */
    public SshParameters(final SshParameters old) {
        this(new ConnectionParameters(old.connectionParameters),
                new User(old.user), old.privateKeyFile, old.passphrase, old.hostKeyVerifier);
    }

    public ConnectionParameters getConnectionParameters() {
        return this.connectionParameters;
    }

    /**
     * Later proxy, timeout, host and port calls act on this new object; changes made earlier
     * through the old object are not carried over.
     */
    public void setConnectionParameters(ConnectionParameters connectionParameters) {
        Checks.checkNotNull(connectionParameters);
        this.connectionParameters = connectionParameters;
    }

    public int getSocketTrafficClass() {
        return connectionParameters.getTrafficClass();
    }

    public void setSocketTrafficClass(int trafficClass) {
        connectionParameters.setTrafficClass(trafficClass);
    }

    public boolean getTcpNoDelay() {
        return connectionParameters.getTcpNoDelay();
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        connectionParameters.setTcpNoDelay(tcpNoDelay);
    }

    /**
     * Obtains SSH server hostname.
     * @return SSH server hostname.
     */
    public String getSshHostname() {
        return connectionParameters.getHost();
    }

    /**
     * Sets SSH host name property.
     * @param sshHostname SSH host name.
     */
    public void setSshHostname(String sshHostname) {
        connectionParameters.setHost(sshHostname);
    }

    /**
     * Obtains SSH server port.
     * @return SSH server port.
     */
    public int getSshPort() {
        return connectionParameters.getPort();
    }

    /**
     * Sets SSH port property.
     * @param sshPort SSH port.
     */
    public void setSshPort(int sshPort) {
        connectionParameters.setPort(sshPort);
    }

    /**
     * Obtains connection timeout in milliseconds.
     * @return connection timeout in milliseconds.
     */
    public long getConnectionTimeout() {
        return connectionParameters.getConnectionTimeout();
    }

    /**
     * Sets connection timeout in milliseconds.
     * @param connectionTimeout connection timeout in milliseconds.
     */
    public void setConnectionTimeout(long connectionTimeout) {
        // The long argument is checked against 0 to Integer.MAX_VALUE before it reaches
        // ConnectionParameters; for example 30000 passes unchanged.
        Checks.checkRange(connectionTimeout, 0, Integer.MAX_VALUE, TIMEOUT_RANGE_MESSAGE);
        connectionParameters.setConnectionTimeout(connectionTimeout);
    }

    public long getReadingTimeout() {
        return connectionParameters.getSoTimeout();
    }

    public void setReadingTimeout(long readingTimeout) {
        Checks.checkRange(readingTimeout, 0, Integer.MAX_VALUE, TIMEOUT_RANGE_MESSAGE);
        connectionParameters.setSoTimeout(readingTimeout);
    }

    public String getProxyHost() {
        return connectionParameters.getProxyHost();
    }

    public void setProxyHost(String proxyHost) {
        connectionParameters.setProxyHost(proxyHost);
    }

    public int getProxyPort() {
        return connectionParameters.getProxyPort();
    }

    public void setProxyPort(int proxyPort) {
        connectionParameters.setProxyPort(proxyPort);
    }

    public String getProxyUserId() {
        return connectionParameters.getProxyUserId();
    }

    public void setProxyUserId(String userId) {
        connectionParameters.setProxyUserId(userId);
    }

    public String getProxyPassword() {
        return connectionParameters.getProxyPassword();
    }

    public void setProxyPassword(String password) {
        connectionParameters.setProxyPassword(password);
    }

    public String getProxyType() {
        return connectionParameters.getProxyType();
    }

    public void setProxyType(String type) {
        connectionParameters.setProxyType(type);
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        Checks.checkNotNull(user);
        this.user = user;
    }

    /**
     * Obtains SSH user name.
     * @return SSH user name.
     */
    public String getSshUsername() {
        return user.getName();
    }

    /**
     * Sets SSH user name property.
     * @param sshUsername SSH user name.
     */
    public void setSshUsername(String sshUsername) {
        user.setName(sshUsername);
    }

    /**
     * Obtains SSH user password.
     * @return SSH user password.
     */
    public String getSshPassword() {
        return user.getPassword();
    }

    /**
     * Sets SSH user password property.
     * @param sshPassword SSH user password.
     */
    public void setSshPassword(String sshPassword) {
        user.setPassword(sshPassword);
    }

    public File getPrivateKey() {
        return privateKeyFile;
    }

    public void setPrivateKey(File privateKeyFile) {
        // Passing null clears the stored file, but loadPrivateKey then returns early, so the key
        // pair already held by the user is left as it was.
        setPrivateKey(privateKeyFile, "");
    }

    public void setPrivateKey(File privateKeyFile, String passphrase) {
        this.privateKeyFile = privateKeyFile;
        this.passphrase = passphrase;

        // Loading happens right away, so a bad file or passphrase fails here rather than when
        // connecting.
        loadPrivateKey();
    }

    /**
     * Sets only the user's key pair; privateKeyFile and passphrase keep their old values, so
     * toString can still report a previously set file.
     */
    public void setPrivateKey(String keyText) {
        try {
            user.setKeyPair(keyText, "");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setPrivateKey(String keyText, String passphrase) {
        try {
            user.setKeyPair(keyText, passphrase);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public KeyPair getKeyPair() {
        return user.getKeyPair();
    }

    public void setKeyPair(KeyPair keyPair) {
        user.setKeyPair(keyPair);
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
        Checks.checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
    }

    /**
     * Returns a string representation of the object.
     * @return Returns a string representation of the object.
     */
    @Override
    public String toString() {
        // The passphrase is never printed: it appears as **** when set and as null when absent.
        return TO_STRING_PREFIX +
                connectionParameters +
                USER_LABEL + user +
                PRIVATE_KEY_FILE_LABEL + privateKeyFile +
                PASSPHRASE_LABEL + (passphrase == null ? null : "****") + '\'' +
                HOST_KEY_VERIFIER_LABEL + hostKeyVerifier +
                '}';
    }

    private void loadPrivateKey() {
        if (privateKeyFile == null) {
            return;
        }
        try {
            // Any exception from reading or decrypting the key is wrapped, so callers see an
            // unchecked IllegalArgumentException with the cause attached.
            user.setKeyPair(privateKeyFile, passphrase);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    // Strings are stored XOR-masked with a five-value rotating key.
    private static String decode(String encoded) {
        // Works on a copy of the characters, so the argument string is left unchanged.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask cycles with the position: index 0 uses 12, 1 uses 59, 2 uses 109, 3 uses
            // 89, 4 uses 50, and index 5 starts again at 12.
            switch (index % 5) {
                case 0:
                    mask = 12;
                    break;
                case 1:
                    mask = 59;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 89;
                    break;
                default:
                    mask = 50;
                    break;
            }
            // XOR is its own inverse, so applying the same masks to a masked string restores the
            // original characters.
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning makes equal decoded strings share a single instance.
        return new String(chars).intern();
    }
}
