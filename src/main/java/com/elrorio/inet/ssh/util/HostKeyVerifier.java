/*
 * Implementations return normally from verify to accept a key and throw VerificationException to
 * refuse it; the exception carries no message or cause.
 */
package com.elrorio.inet.ssh.util;

import java.net.InetAddress;

/**
 * Decides whether a host key received during the key exchange is trusted.
 */
public interface HostKeyVerifier {

    void verify(InetAddress address, byte[] hostKey) throws HostKeyVerifier.VerificationException;

    /**
     * Thrown when a host key is not trusted.
     */
    public static class VerificationException extends Exception {

        public VerificationException() {
        }
    }
}
