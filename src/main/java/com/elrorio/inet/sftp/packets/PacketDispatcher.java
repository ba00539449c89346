/*
 * Server-side request handlers, one method per request type. A Dispatchable packet picks its
 * method through accept, and the packet the method returns is the reply to send. Handlers may fail
 * with IOException. PacketDispatcher3 adds the version 3 link requests on top of these.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * Handles the requests a server receives; each method returns the reply packet.
 */
public interface PacketDispatcher {
    SftpPacket onSshFxpClose(SshFxpClose packet) throws IOException;

    SftpPacket onSshFxpFsetstat(SshFxpFsetstat packet) throws IOException;

    SftpPacket onSshFxpFstat(SshFxpFstat packet) throws IOException;

    SftpPacket onSshFxpInit(SshFxpInit packet) throws IOException;

    SftpPacket onSshFxpLstat(SshFxpLstat packet) throws IOException;

    SftpPacket onSshFxpReaddir(SshFxpReaddir packet) throws IOException;

    SftpPacket onSshFxpRealpath(SshFxpRealpath packet) throws IOException;

    SftpPacket onSshFxpRemove(SshFxpRemove packet) throws IOException;

    SftpPacket onSshFxpRmdir(SshFxpRmdir packet) throws IOException;

    SftpPacket onSshFxpSetstat(SshFxpSetstat packet) throws IOException;

    SftpPacket onSshFxpStat(SshFxpStat packet) throws IOException;
}
