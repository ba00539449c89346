/*
 * Sends FSETSTAT with version 4 attributes; the base class does the encoding, and this type only
 * narrows which attributes it accepts.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpFsetstat;

/**
 * FSETSTAT request with version 4 attributes.
 */
public class SshFxpFsetstat2 extends SshFxpFsetstat {
    public SshFxpFsetstat2(byte[] handle, SftpFileAttributes2 attrs) {
        super(handle, attrs);
    }
}
