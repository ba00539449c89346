/*
 * Restores a DSA key pair from PuTTY .ppk text through sshj's PuTTYKeyFile and rejects keys of any
 * other type.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;

import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.userauth.keyprovider.PuTTYKeyFile;
import net.schmizz.sshj.userauth.password.PasswordUtils;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

/**
 * PuTTY (.ppk) DSA key, parsed by sshj's {@link PuTTYKeyFile}.
 */
public class DSAFormat implements KeyPairFormat {

    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
        PuTTYKeyFile keyFile = new PuTTYKeyFile();
        // The bytes are decoded as UTF-8. toCharArray runs outside the try, so a null passphrase
        // throws NullPointerException instead of FormatException.
        keyFile.init(new StringReader(new String(data, StandardCharsets.UTF_8)),
                PasswordUtils.createOneOff(passphrase.toCharArray()));
        try {
            // Both keys are read before the type is checked, so a file that fails to parse or
            // decrypt is reported through that IOException rather than through the type check.
            KeyPair keyPair = new KeyPair(keyFile.getPublic(), keyFile.getPrivate());
            if (keyFile.getType() != KeyType.DSA) {
                throw new FormatException(String.valueOf(keyFile.getType()));
            }
            return keyPair;
        } catch (IOException e) {
            throw new FormatException(e.getMessage());
        }
    }
}
