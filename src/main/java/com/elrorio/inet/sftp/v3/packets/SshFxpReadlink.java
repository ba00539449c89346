/*
 * A READLINK request packet carrying one path. The constructor rejects a null path. writeTo emits
 * the superclass part and then the path, and readFrom rebuilds the packet from a stream in the
 * same order. accept hands the packet to a v3 dispatcher, and toString joins a label to the path.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReadlink extends SftpPacket
    implements Dispatchable
{
    /**
     * Packet type code handed to the superclass constructor, which identifies this request on the
     * wire.
     */
    public static final int TYPE = 19;

    private final String path;
    /**
     * Label put in front of the path by toString; it is built once when the class loads.
     */
    private static final String prefix;

    // XOR-decodes the toString prefix
    static {
        char[] chars = "".toCharArray();
        int len = chars.length;

        for(int idx = 0; len > idx; ++ idx) {
            char c = chars[idx];

            int n;
            // The XOR key repeats every five characters: 101, 29, 21, 6, 79. For example, index 7
            // gives 7 % 5 = 2, so that character is XORed with 21.
            switch(idx % 5) {
                case 0:
                    n = 101;
                    break;
                case 1:
                    n = 29;
                    break;
                case 2:
                    n = 21;
                    break;
                case 3:
                    n = 6;
                    break;
                default:
                    n = 79;
            }

            chars[idx] = (char) (c ^ n);
        }

        // Interning returns the canonical pooled instance of the decoded label.
        prefix = (new String(chars)).intern();
    }

    //region Constructors
    public SshFxpReadlink(String path) {
        super(TYPE);

        // The null check runs before the field is set, so path is never null for writeTo and
        // toString.
        Checks.checkNotNull(path);

        this.path = path;
    }
    //endregion

    //region Getters and Setters
    public String getPath() {
        return path;
    }
    //endregion

    //region Overrides to SftpPacket
    @Override
    public void writeTo(OutputStream dos, String encoding) throws IOException {
        // The superclass part is written first and the path follows as an SSH string; readFrom
        // must consume the fields in this same order.
        super.writeTo(dos, encoding);

        SshString.writeValue(path, encoding, dos);
    }

    public static SftpPacket readFrom(InputStream dis, String encoding) throws IOException {
        // The id is read as an unsigned 32-bit value into a long, so ids above Integer.MAX_VALUE
        // stay positive. It is read before the path.
        long id = SshUint32.readLongFrom(dis);
        SftpPacket packet = new SshFxpReadlink(SshString.readValue(dis, encoding));
        // The id is not a constructor argument, so it is set after construction.
        packet.setId(id);

        return packet;
    }
    //endregion

    //region Implementation of Dispatchable
    public SftpPacket accept(PacketDispatcher pd) throws IOException {
        Checks.checkNotNull(pd);

        // The cast throws ClassCastException for any dispatcher that is not a PacketDispatcher3.
        PacketDispatcher3 pd3 = (PacketDispatcher3) pd;
        return pd3.onSshFxpReadlink(this);
    }
    //endregion

    //region Overrides to SftpPacket
    @Override
    public String toString() {
        return prefix + path;
    }
    //endregion
}
