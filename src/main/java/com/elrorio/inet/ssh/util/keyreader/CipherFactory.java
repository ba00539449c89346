/*
 * Builds an initialised javax.crypto Cipher in decrypt or encrypt mode, taking the key and the IV
 * from an IKeyFactory.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

/**
 * Makes ciphers keyed by a key factory. The key length is the provider's default for the algorithm.
 */
public class CipherFactory {

    public Cipher createDecipher(String algorithm, IKeyFactory keyFactory) throws GeneralSecurityException {
        return createCipher(Cipher.DECRYPT_MODE, algorithm, keyFactory);
    }

    public Cipher createEncipher(String algorithm, IKeyFactory keyFactory) throws GeneralSecurityException {
        return createCipher(Cipher.ENCRYPT_MODE, algorithm, keyFactory);
    }

    private Cipher createCipher(int mode, String algorithm, IKeyFactory keyFactory) throws GeneralSecurityException {
        // The key algorithm is the transformation up to the first '/', so "DES/CBC/NoPadding"
        // gives "DES".
        String keyAlgorithm = algorithm.split("/")[0];
        // A throwaway key is generated only to learn its encoded length in bytes, and that length
        // is passed to createKey.
        int keyLength = KeyGenerator.getInstance(keyAlgorithm).generateKey().getEncoded().length;
        Cipher cipher = Cipher.getInstance(algorithm);
        // The IV length is the cipher's block size, so the cipher must exist before the IV is
        // requested.
        cipher.init(mode, keyFactory.createKey(keyAlgorithm, keyLength),
                new IvParameterSpec(keyFactory.createIv(cipher.getBlockSize())));
        return cipher;
    }
}
