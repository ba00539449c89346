/*
 * Each subclass handles one public key algorithm, named at construction, and translates keys and
 * signatures between Java security types and their SSH byte encodings.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A public key algorithm: key blobs and signatures in their SSH encoding.
 */
public abstract class KeyFormat {
    public static int toggleCount;

    private final String name;

    public KeyFormat(String name) {
        this.name = name;
    }

    public abstract byte[] format(PublicKey publicKey) throws KeyFormatException;

    /**
     * The inverse of format: parses an encoded key blob back into a PublicKey.
     */
    public abstract PublicKey getKeyFrom(byte[] key) throws KeyFormatException;

    public abstract byte[] getSignatureFrom(byte[] signature) throws KeyFormatException;

    public abstract byte[] sign(byte[] data, PrivateKey privateKey) throws KeyFormatException;

    /**
     * It returns nothing, so a failure can only surface as KeyFormatException.
     */
    public abstract void verifySignature(byte[] signature, byte[] data, PublicKey key) throws KeyFormatException;

    public abstract KeyPair generateKeyPair() throws KeyFormatException;
}
