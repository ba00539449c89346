/*
 * CipherFactory asks it for a key of an algorithm and byte length, and for an IV the size of the
 * cipher's block.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;

/**
 * Makes the key and initialisation vector that protect a key file.
 */
public interface IKeyFactory {

    String getPassphrase();

    Key createKey(String algorithm, int length);

    byte[] createIv(int length);
}
