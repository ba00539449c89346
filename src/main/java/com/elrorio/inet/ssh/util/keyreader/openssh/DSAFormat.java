/*
 * Restores a DSA key pair from PEM text through sshj's PKCS8KeyFile and rejects keys of any other
 * type.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;

import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.userauth.keyprovider.PKCS8KeyFile;
import net.schmizz.sshj.userauth.password.PasswordUtils;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

/**
 * OpenSSH (PEM) DSA private key, parsed by sshj's {@link PKCS8KeyFile}.
 */
public class DSAFormat implements KeyPairFormat {

    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
        PKCS8KeyFile keyFile = new PKCS8KeyFile();
        // The bytes are decoded as UTF-8. toCharArray runs outside the try, so a null passphrase
        // throws NullPointerException instead of FormatException.
        keyFile.init(new StringReader(new String(data, StandardCharsets.UTF_8)),
                PasswordUtils.createOneOff(passphrase.toCharArray()));
        try {
            // The type is checked before either key is read, so a key of another type fails with
            // its type name as the message.
            if (keyFile.getType() != KeyType.DSA) {
                throw new FormatException(String.valueOf(keyFile.getType()));
            }
            return new KeyPair(keyFile.getPublic(), keyFile.getPrivate());
        } catch (IOException e) {
            // Only the message of the IOException is carried over.
            throw new FormatException(e.getMessage());
        }
    }
}
