/*
 * A single-method interface; OpenSSHFingerprintFormatter implements it by hashing the blob with
 * MD5.
 */
package com.elrorio.inet.ssh.util;

/**
 * Turns a host key blob into its fingerprint text.
 */
public interface KeyFingerprintFormatter {

    String format(byte[] keyBlob);
}
