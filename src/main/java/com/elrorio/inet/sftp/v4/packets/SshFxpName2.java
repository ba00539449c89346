/*
 * Carries a NAME reply in the version 4 layout: readFrom decodes one from a stream, and writeTo
 * encodes it back in the same field order. Entries are read through SftpName2 but kept as
 * SftpName.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * NAME reply with version 4 entries (file name and attributes, no long name).
 */
public class SshFxpName2 extends SftpPacket {
    public static final int TYPE = 104;
    private final SftpName[] names;

    /**
     * Reads the request id, then a uint32 entry count, then exactly that many entries; a count of
     * 0 gives an empty array. The id is set after construction.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        int count = SshUint32.readIntFrom(in);
        SftpName[] names = new SftpName[count];
        for (int i = 0; i < count; i++) {
            names[i] = SftpName2.readFrom(in, charset);
        }
        SftpPacket packet = new SshFxpName2(names);
        packet.setId(id);
        return packet;
    }

    public SshFxpName2(SftpName[] names) {
        super(TYPE);
        Checks.checkNotNull(names);
        this.names = names;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        // The count written is the array length, so a reader that takes count entries stays
        // aligned with the entries that follow.
        SshUint32.writeIntTo(names.length, out);
        for (int i = 0; i < names.length; i++) {
            names[i].writeTo(out, charset);
        }
    }
}
