/*
 * Holds the shared secret, exchange hash and digest produced by a key exchange; the constructor
 * stores the references it is given without copying them.
 */
package com.elrorio.inet.ssh.transport;

import java.security.MessageDigest;

/**
 * The results of a key exchange: shared secret (as mpint), exchange hash and the hash function.
 */
public class KeyCreator {
    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    private final MessageDigest digest;

    public KeyCreator(byte[] sharedSecret, byte[] exchangeHash, MessageDigest digest) {
        this.sharedSecret = sharedSecret;
        this.exchangeHash = exchangeHash;
        this.digest = digest;
    }
}
