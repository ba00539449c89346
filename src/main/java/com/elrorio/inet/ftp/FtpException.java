/*
 * Checked exception for FTP failures, always built with a message and a cause.
 */
package com.elrorio.inet.ftp;

public class FtpException extends Exception {

    public FtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
