/*
 * A mutable, serializable holder for a user's name, password and key pair; the key pair can be set
 * directly or restored from a key file or key text with a passphrase.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.KeyPair;

/**
 * SSH user: name, password and key pair.
 */
public class User implements Serializable {
    private String name;
    private String password;
    private KeyPair keyPair;

    /**
     * The key pair stays null until one of the setters runs.
     */
    public User(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public User(User user) {
        this(user.name, user.password);
        // The copy shares the same KeyPair object rather than duplicating it.
        keyPair = user.keyPair;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public void setKeyPair(File keyFile, String passphrase) throws IOException, FormatException {
        // If restoring throws, the assignment does not happen and the previous key pair stays.
        keyPair = new KeyPairAssembler().restoreKeyPair(keyFile, passphrase);
    }

    public void setKeyPair(String keyText, String passphrase) throws FormatException {
        keyPair = new KeyPairAssembler().restoreKeyPair(keyText, passphrase);
    }
}
