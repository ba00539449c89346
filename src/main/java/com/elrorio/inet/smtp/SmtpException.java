/*
 * Checked exception used by the SMTP clients; both a message and a cause can be passed.
 */
package com.elrorio.inet.smtp;

/**
 * Signals a failed SMTP command or connection.
 */
public class SmtpException extends Exception {

    public SmtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
