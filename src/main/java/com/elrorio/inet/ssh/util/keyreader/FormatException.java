/*
 * Checked exception with only a message, thrown when key data cannot be read.
 */
package com.elrorio.inet.ssh.util.keyreader;

/**
 * Key data that a key pair format cannot read.
 */
public class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }
}
