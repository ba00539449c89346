/*
 * Checked exception for IMAP; Imap.readReply throws it with the full NO or BAD reply line.
 */
package com.elrorio.inet.imap;

/**
 * Signals a failed IMAP command or connection.
 */
public class ImapException extends Exception {

    public ImapException(String message) {
        super(message);
    }

    public ImapException(String message, Throwable cause) {
        super(message, cause);
    }
}
