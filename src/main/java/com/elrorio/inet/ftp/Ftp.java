package com.elrorio.inet.ftp;

/**
 * FTP client; here only the type an {@link FtpImplementation} is attached to.
 */
public class Ftp {
}
