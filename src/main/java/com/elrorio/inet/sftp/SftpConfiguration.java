/*
 * Holds the charset name used on the wire, UTF-8 by default. SftpClient3 copies it at
 * construction, so later changes do not reach existing clients.
 */
package com.elrorio.inet.sftp;

/**
 * Settings of an SFTP client: the charset of paths and names on the wire.
 */
public class SftpConfiguration {
    private String charset = "UTF-8";

    public SftpConfiguration() {
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
