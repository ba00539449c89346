/*
 * A SYMLINK request packet carrying a link path and a target path. The constructor rejects null
 * paths. writeTo emits the link path before the target path, and readFrom reads them back in that
 * order. accept routes the packet to a v3 dispatcher. toString labels both paths and, while
 * Checks.flag is set, increments the counter stored in SshFxpStatus2.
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

public class SshFxpSymlink extends SftpPacket
        implements Dispatchable {

    /**
     * Packet type code handed to the superclass constructor.
     */
    public static final int TYPE = 20;

    private final String linkPath;
    private final String targetPath;
    /**
     * Three toString labels: indexes 1 and 2 go before the link path, and index 0 goes before the
     * target path.
     */
    private static final String[] strings;

    // XOR-decodes the toString labels
    static {
        String[] as = new String[3];
        char[] chars = "".toCharArray();
        int len = chars.length;

        for(int idx = 0; len > idx; ++ idx) {
            char c = chars[idx];

            int n;
            // The key cycles through 74, 68, 117, 78, 97 by index % 5. For example, index 4 uses
            // 97 and index 5 wraps back to 74.
            switch(idx % 5) {
                case 0:
                    n = 74;
                    break;
                case 1:
                    n = 68;
                    break;
                case 2:
                    n = 117;
                    break;
                case 3:
                    n = 78;
                    break;
                default:
                    n = 97;
            }

            chars[idx] = (char) (c ^ n);
        }

        as[0] = (new String(chars)).intern();
        // The second label reuses the same key cycle.
        chars = "".toCharArray();
        len = chars.length;

        for(int idx = 0; len > idx; ++ idx) {
            char c = chars[idx];

            int n;
            switch(idx % 5) {
                case 0:
                    n = 74;
                    break;
                case 1:
                    n = 68;
                    break;
                case 2:
                    n = 117;
                    break;
                case 3:
                    n = 78;
                    break;
                default:
                    n = 97;
            }

            chars[idx] = (char) (c ^ n);
        }

        as[1] = (new String(chars)).intern();
        // The third label reuses the same key cycle.
        chars = "".toCharArray();
        len = chars.length;

        for(int idx = 0; len > idx; ++ idx) {
            char c = chars[idx];

            int n;
            switch(idx % 5) {
                case 0:
                    n = 74;
                    break;
                case 1:
                    n = 68;
                    break;
                case 2:
                    n = 117;
                    break;
                case 3:
                    n = 78;
                    break;
                default:
                    n = 97;
            }

            chars[idx] = (char) (c ^ n);
        }

        as[2] = (new String(chars)).intern();
        strings = as;
    }

    //region Constructors
    public SshFxpSymlink(String linkPath, String targetPath) {
        super(TYPE);

        // Both paths are checked before either field is set, so a failed check leaves no partly
        // built packet.
        Checks.checkNotNull(linkPath);
        Checks.checkNotNull(targetPath);

        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }
    //endregion

    //region Getters and Setters
    public String getLinkPath() {
        return linkPath;
    }

    public String getTargetPath() {
        return targetPath;
    }
    //endregion

    //region Overrides to SftpPacket
    @Override
    public void writeTo(OutputStream dos, String encoding) throws IOException {
        super.writeTo(dos, encoding);

        // Order matters: readFrom takes the first string as linkPath and the second as targetPath,
        // so swapping these writes would swap the paths on reading.
        SshString.writeValue(linkPath, encoding, dos);
        SshString.writeValue(targetPath, encoding, dos);
    }

    public static SftpPacket readFrom(InputStream dis, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(dis);
        // Arguments are evaluated left to right, so the first string read becomes linkPath.
        SftpPacket packet = new SshFxpSymlink(
            SshString.readValue(dis, encoding),
            SshString.readValue(dis, encoding)
        );
        // The id read first is applied after construction because the constructor takes only the
        // paths.
        packet.setId(id);

        return packet;
    }
    //endregion

    //region Implementation of Dispatchable
    public SftpPacket accept(PacketDispatcher pd) throws IOException {
        Checks.checkNotNull(pd);

        // A dispatcher that is not a PacketDispatcher3 causes a ClassCastException here.
        PacketDispatcher3 pd3 = (PacketDispatcher3) pd;
        return pd3.onSshFxpSymlink(this);
    }
    //endregion

    //region Overrides to SftpPacket
    @Override
    public String toString() {
        // This reads the counter in SshFxpStatus2, not a field of this class.
        int counter = SshFxpStatus2.counter;
        String result =
            new StringBuffer()
                .append(strings[1])
                .append(strings[2])
                .append(linkPath)
                .append(strings[0])
                .append(targetPath)
                .toString();
        // While Checks.flag is true, each call adds one to the shared counter. For example,
        // starting at 0 it becomes 1, after which SshFxpStatus2.toString starts flipping the flag.
        if (Checks.flag) {
            counter++;
            SshFxpStatus2.counter = counter;
        }
        return result;
    }
    //endregion
}
