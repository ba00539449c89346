/*
 * Sends SETSTAT with version 4 attributes; encoding is left to the base class, and this type only
 * narrows the attributes it accepts.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpSetstat;

/**
 * SETSTAT request with version 4 attributes.
 */
public class SshFxpSetstat2 extends SshFxpSetstat {
    public SshFxpSetstat2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
