/*
 * Fstat request for this packet version that carries attribute-presence flags after the file
 * handle. readFrom reads the request id, the handle bytes and then the flags, builds the packet
 * and stores the id on it. writeTo emits the superclass fields followed by the flags, and toString
 * appends the flags after the superclass text.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFstat2 extends SshFxpFstat {
    /**
     * Set once in the constructor, after Checks.notNull, and never reassigned.
     */
    private final AttributePresenceFlags2 flags;
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        AttributePresenceFlags2 flags = AttributePresenceFlags2.readFrom(in, charset);
        SftpPacket packet = new SshFxpFstat2(handle, flags);
        // The id is read first but applied only after construction, because the constructor takes
        // just the handle and flags.
        packet.setId(id);
        return packet;
    }
    
    public SshFxpFstat2(byte[] handle, AttributePresenceFlags2 flags) {
        super(handle);
        Checks.notNull(flags);
        this.flags = flags;
    }
    
    public AttributePresenceFlags2 getFlags() {
        return flags;
    }
    
    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        // The flags are written last and without the charset, matching readFrom, which reads them
        // after the handle.
        flags.writeTo(out);
    }
    
    private static final String label;
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        label = new String(chars).intern();
    }
    
    @Override
    public String toString() {
        return super.toString() + label + flags;
    }
}
