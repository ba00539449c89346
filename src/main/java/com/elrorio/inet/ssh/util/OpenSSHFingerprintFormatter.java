/*
 * Hashes the key blob with MD5 and renders the 16 digest bytes as 16 hex pairs joined by 15
 * colons, 47 characters in all.
 */
package com.elrorio.inet.ssh.util;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 fingerprint of a key blob as colon-separated lower-case hex pairs.
 */
public class OpenSSHFingerprintFormatter implements KeyFingerprintFormatter, Serializable {

    public String format(byte[] keyBlob) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(keyBlob);
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked, so format declares no checked exception.
            throw new IllegalStateException(e);
        }
        StringBuilder fingerprint = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            if (i > 0) {
                fingerprint.append(':');
            }
            // The mask is needed because bytes are signed: 0xAB is -85, shifting gives -6, and
            // masking with 0xf leaves 10, printed as a; both digits are always written, so 0x0A
            // gives 0a.
            fingerprint.append(Character.forDigit((digest[i] >> 4) & 0xf, 16));
            fingerprint.append(Character.forDigit(digest[i] & 0xf, 16));
        }
        return fingerprint.toString();
    }
}
