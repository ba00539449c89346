/*
 * Extends the base handlers with two version 3 requests, so a version 3 server implements this and
 * receives READLINK and SYMLINK through the same accept mechanism.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.PacketDispatcher;

import java.io.IOException;

/**
 * A {@link PacketDispatcher} that also handles the version 3 requests READLINK and SYMLINK.
 */
public interface PacketDispatcher3 extends PacketDispatcher {
    SftpPacket onSshFxpReadlink(SshFxpReadlink packet) throws IOException;

    SftpPacket onSshFxpSymlink(SshFxpSymlink packet) throws IOException;
}
