package com.elrorio.inet.ssh.util;

import com.elrorio.util.Checks;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * This class provides the implementation for the {@link HostKeyVerifier} interface
 * that uses host fingerprint to verify host keys received during SSH2 session
 * negotiation.
 */
public class HostKeyFingerprintVerifier implements HostKeyVerifier, Serializable {

    private static final String TO_STRING_PREFIX = decode("");
    private static final String KNOWN_KEYS_LABEL = decode("");

    private final KeyFingerprintFormatter formatter;
    private final SshHostKeys knownKeys;

    public HostKeyFingerprintVerifier(KeyFingerprintFormatter formatter,
                                      SshHostKeys knownKeys) {
        Checks.checkNotNull(formatter);
        this.formatter = formatter;

        Checks.checkNotNull(knownKeys);
        this.knownKeys = knownKeys;
    }

    public HostKeyFingerprintVerifier(SshHostKeys knownKeys) {
        this(new OpenSSHFingerprintFormatter(), knownKeys);
    }

    /**
     * Verifies received host keys by host fingerprint value.
     *
     * @param ia     remote host address
     * @param hostKey received remote host key
     * @throws HostKeyVerifier.VerificationException if key verification failed
     */
    public void verify(InetAddress ia, byte[] hostKey) throws HostKeyVerifier.VerificationException {
        String fingerprint = formatter.format(hostKey);
        if (!knownKeys.isKnownKey(ia, fingerprint)) {
            throw new HostKeyVerifier.VerificationException();
        }
    }

    /**
     * Obtains a reference to the set of known host keys.
     *
     * @return Returns a reference to the set of known host keys.
     */
    public SshHostKeys getKnownKeys() {
        return this.knownKeys;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return Returns a string representation of the object.
     */
    @Override
    public String toString() {
        return TO_STRING_PREFIX + formatter +
                KNOWN_KEYS_LABEL + knownKeys +
                '}';
    }

    // Strings are stored XOR-masked with a five-value rotating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 14;
                    break;
                case 1:
                    mask = 106;
                    break;
                case 2:
                    mask = 58;
                    break;
                case 3:
                    mask = 125;
                    break;
                default:
                    mask = 21;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
