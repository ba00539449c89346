/*
 * Holds an algorithm name with public and private KeySpecs and turns them into a java.security
 * KeyPair through the JCA KeyFactory for that algorithm.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.KeySpec;

/**
 * The public and private key specifications of a key pair of one algorithm.
 */
public class KeyPairSpec {
    private final String algorithm;
    private final KeySpec publicSpec;
    private final KeySpec privateSpec;

    public KeyPairSpec(String algorithm, KeySpec publicSpec, KeySpec privateSpec) {
        this.algorithm = algorithm;
        this.publicSpec = publicSpec;
        this.privateSpec = privateSpec;
    }

    public KeyPair toKeyPair() throws GeneralSecurityException {
        // Throws NoSuchAlgorithmException when no provider offers the algorithm, and
        // InvalidKeySpecException when a spec does not fit it.
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        return new KeyPair(keyFactory.generatePublic(publicSpec), keyFactory.generatePrivate(privateSpec));
    }
}
