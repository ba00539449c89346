/*
 * Each implementation decodes one file layout and key type, and reports any failure as
 * FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.KeyPair;

/**
 * A key file format that a key pair can be restored from.
 */
public interface KeyPairFormat {

    KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException;
}
