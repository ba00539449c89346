/*
 * Carries an SFTP status code alongside the message. As an IOException it passes through I/O code,
 * and SftpClient3 catches it separately so its code survives.
 */
package com.elrorio.inet.sftp;

import java.io.IOException;

/**
 * A failed SFTP request: the status code of the server's reply and its message,
 * or 7 (connection lost) / 5 (bad message) for a failure on this side.
 */
public class SftpException extends IOException {
    private final int code;

    public SftpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
