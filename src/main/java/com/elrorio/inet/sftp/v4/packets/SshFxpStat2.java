/*
 * Stat request for this packet version that adds attribute-presence flags after the path. readFrom
 * reads the id, a charset-decoded path and then the flags, and it sets the id on the packet after
 * construction. writeTo writes the superclass fields and then the flags, and toString appends the
 * flags to the superclass text.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStat2 extends SshFxpStat {
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // Java evaluates arguments from left to right, so the path is read from the stream before
        // the flags, the same order writeTo produces.
        SftpPacket packet = new SshFxpStat2(SshString.readValue(in, charset), AttributePresenceFlags2.readFrom(in, charset));
        packet.setId(id);
        return packet;
    }

    private final AttributePresenceFlags2 flags;
    
    public SshFxpStat2(String path, AttributePresenceFlags2 flags) {
        super(path);
        Checks.notNull(flags);
        this.flags = flags;
    }
    
    public AttributePresenceFlags2 getFlags() {
        return flags;
    }
    
    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        // The flags are appended after the superclass fields, without the charset.
        flags.writeTo(out);
    }
    
    private static final String prefix;
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        prefix = new String(chars).intern();
    }

    @Override
    public String toString() {
        return super.toString() + prefix + flags;
    }
}
