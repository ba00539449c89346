/*
 * Checked exception for MIME failures, with an optional underlying cause.
 */
package com.elrorio.inet.mime;

public class MimeException extends Exception {

    public MimeException(String message) {
        super(message);
    }

    public MimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
