/*
 * Reads and writes the KEXINIT body in wire order. readFrom always yields exactly ten name-lists,
 * but writeTo writes as many entries as the array holds, so a message built by hand needs exactly
 * ten to read back.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_KEXINIT (RFC 4253 section 7.1): cookie, ten name-lists (kex, host key, ciphers, MACs and
 * compression each way, languages each way), first_kex_packet_follows, reserved.
 */
public class SshMsgKexInit extends Message {
    public static final int TYPE = 20;
    private final byte[] cookie;
    private final String[] nameLists;
    private final boolean firstKexPacketFollows;
    private final long reserved;

    public static SshMsgKexInit readFrom(InputStream in) throws IOException {
        byte[] cookie = new byte[16];
        // The DataInputStream wrapper adds no buffering, so only the 16 cookie bytes are consumed;
        // a shorter stream throws EOFException.
        new DataInputStream(in).readFully(cookie);
        String[] nameLists = new String[10];
        for (int i = 0; i < nameLists.length; i++) {
            nameLists[i] = new String(SshString.readValue(in), "US-ASCII");
        }
        // Any nonzero byte is true; end of stream reads as false.
        boolean firstKexPacketFollows = in.read() > 0;
        return new SshMsgKexInit(cookie, nameLists, firstKexPacketFollows, SshUint32.readLongFrom(in));
    }

    public SshMsgKexInit(byte[] cookie, String[] nameLists, boolean firstKexPacketFollows, long reserved) {
        super(TYPE);
        this.cookie = cookie;
        this.nameLists = nameLists;
        this.firstKexPacketFollows = firstKexPacketFollows;
        this.reserved = reserved;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // The cookie is written raw, with no length prefix, so it must be exactly 16 bytes for
        // readFrom to find the name-lists.
        out.write(cookie);
        for (String nameList : nameLists) {
            SshString.writeValue(nameList.getBytes("US-ASCII"), out);
        }
        out.write(firstKexPacketFollows ? 1 : 0);
        SshUint32.writeLongTo(reserved, out);
    }
}
