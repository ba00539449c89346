/*
 * Decodes ATTRS replies whose attributes use the version 4 layout, and reuses the base ATTRS
 * packet for everything else.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * ATTRS reply with version 4 attributes.
 */
public class SshFxpAttrs2 extends SshFxpAttrs {
    /**
     * Reads the request id first, then the version 4 attributes. The id is set after construction
     * because the constructor takes only the attributes.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpAttrs2(SftpFileAttributes2.readFrom(in, charset));
        packet.setId(id);
        return packet;
    }

    public SshFxpAttrs2(SftpFileAttributes2 attrs) {
        super(attrs);
    }
}
