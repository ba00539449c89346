/*
 * The SFTP client for protocol version 4, built on the v3 client. The public constructor registers
 * the v4 reply packet classes and then starts protocol initialisation. The protected constructor
 * does neither, leaving both steps to the subclass. Requests that carry attributes accept only
 * SftpFileAttributes2 and wrap them in v4 packets; other attribute types cause an
 * IllegalArgumentException. stat, lstat and fstat all request the attribute set chosen by
 * getStatFlags. The getFile overloads with a parent read or update the static counter and
 * Checks.flag, the same pattern used by the packet classes.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags2;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SshFxpAttrs2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFsetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir2;
import com.elrorio.inet.sftp.v4.packets.SshFxpName2;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen2;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Checks;

import java.io.IOException;

public class SftpClient4 extends SftpClient3
{
    public static final int VERSION = 4;
    /**
     * Static counter, incremented by one getFile overload while Checks.flag is set.
     */
    public static int counter;
    /**
     * Three messages: index 0 for the attribute-type check, index 1 for the parent-type check, and
     * index 2 as the prefix of the IllegalArgumentException messages.
     */
    private static final String[] strings;

    public SftpClient4(Connection connection, SftpConfiguration configuration) throws IOException {
        super(VERSION, connection, configuration);

        // setupReader runs before initProtocol, so the v4 packet classes are registered before
        // protocol initialisation starts.
        setupReader();
        initProtocol();
    }

    /**
     * The version number is passed through. Neither setupReader nor initProtocol is called here.
     */
    protected SftpClient4(int version, Connection connection, SftpConfiguration configuration) throws IOException {
        super(version, connection, configuration);
    }

    @Override
    protected void setupReader() {
        // The superclass registrations happen first, and these three packet types are registered
        // after them.
        super.setupReader();

        registerPacket(SshFxpAttrs2.TYPE, SshFxpAttrs2.class);
        registerPacket(SshFxpName2.TYPE, SshFxpName2.class);
        registerPacket(SshFxpStatus2.TYPE, SshFxpStatus2.class);
    }

    @Override
    public JFile getFile(String path) {
        Checks.checkNotNull(path);

        // A path-only file object needs no type check on its inputs, only a null check.
        return new SftpFile4(path, this);
    }

    @Override
    public JFile getFile(JFile parent, String name) {
        int counter = SftpClient4.counter;
        Checks.checkNotNull(parent);
        Checks.checkNotNull(name);
        // The parent must be an SftpFile4, because the constructor below takes that type. The
        // check runs before the cast so the failure carries the message.
        Checks.checkArgument(parent instanceof SftpFile4, strings[1]);

        SftpFile4 file = new SftpFile4((SftpFile4) parent, name, this);
        // While Checks.flag is true, each call adds one to SftpClient4.counter.
        if (Checks.flag) {
            counter++;
            SftpClient4.counter = counter;
        }
        return file;
    }

    @Override
    public JFile getFile(JFile parent, String name, SftpFileAttributes attrs) {
        int counter = SftpClient4.counter;
        Checks.checkNotNull(parent);
        Checks.checkNotNull(name);
        Checks.checkArgument(parent instanceof SftpFile4, strings[1]);
        // instanceof is false for null, so null attrs fails this check as well.
        Checks.checkArgument(attrs instanceof SftpFileAttributes2, strings[0]);

        SftpFile4 file = new SftpFile4((SftpFile4) parent, name, (SftpFileAttributes2) attrs, this);
        // When the counter snapshot is non-zero, each call flips the shared Checks.flag.
        if (counter != 0) {
            Checks.flag = !Checks.flag;
        }
        return file;
    }

    @Override
    public void mkdir(String path, SftpFileAttributes attrs) throws SftpException {
        // With null attrs the instanceof test is false, and attrs.getClass() then throws
        // NullPointerException rather than IllegalArgumentException.
        if(attrs instanceof SftpFileAttributes2) {
            sendStatusRequest(new SshFxpMkdir2(path, (SftpFileAttributes2) attrs));
            return;
        }

        throw new IllegalArgumentException(strings[2] + attrs.getClass());
    }

    @Override
    public SftpFileAttributes stat(String path) throws SftpException {
        // The flags are built afresh on each call, so subclasses can change them by overriding
        // getStatFlags.
        return getStat(new SshFxpStat2(path, getStatFlags()));
    }

    /**
     * Asks for create time, owner and group, permissions and size. stat, lstat and fstat all use
     * this set.
     */
    protected AttributePresenceFlags2 getStatFlags() {
        AttributePresenceFlags2 flags = new AttributePresenceFlags2();
        flags.setCreateTimePresent();
        flags.setOwnerGroupPresent();
        flags.setPermissionsPresent();
        flags.setSizePresent();

        return flags;
    }

    @Override
    public SftpFileAttributes lstat(String path) throws SftpException {
        return getStat(new SshFxpLstat2(path, getStatFlags()));
    }

    @Override
    public SftpFileAttributes fstat(byte[] handle) throws SftpException {
        return getStat(new SshFxpFstat2(handle, getStatFlags()));
    }

    @Override
    public void setStat(String path, SftpFileAttributes attrs) throws SftpException {
        // Same type rule as mkdir: only SftpFileAttributes2 is sent, and null attrs ends in
        // NullPointerException.
        if(attrs instanceof SftpFileAttributes2) {
            sendStatusRequest(new SshFxpSetstat2(path, (SftpFileAttributes2) attrs));
            return;
        }

        throw new IllegalArgumentException(strings[2] + attrs.getClass());
    }

    @Override
    public void setFstat(byte[] handle, SftpFileAttributes attrs) throws SftpException {
        if(attrs instanceof SftpFileAttributes2) {
            // The file is named by its open handle instead of a path, and the same attribute-type
            // rule applies.
            sendStatusRequest(new SshFxpFsetstat2(handle, (SftpFileAttributes2) attrs));
            return;
        }

        throw new IllegalArgumentException(strings[2] + attrs.getClass());
    }

    @Override
    public byte[] open(String path, JFileOpenFlags flags, JAcl.Mask perm, SftpFileAttributes attrs) throws SftpException {
        if(attrs instanceof SftpFileAttributes2) {
            // Returns the handle produced by the packet-based open overload.
            return open(new SshFxpOpen2(path, flags, perm, (SftpFileAttributes2) attrs));
        }

        throw new IllegalArgumentException(strings[2] + attrs.getClass());
    }

    // XOR-decodes the message strings
    static {
        String[] as = new String[3];
        char[] chars = "".toCharArray();
        int len = chars.length;

        for(int idx = 0; len > idx; ++ idx) {
            char[] buf = chars;
            int i = idx;
            char c = buf[i];

            int n;
            // The key cycles through 81, 119, 9, 65, 4 by index % 5. For example, index 3 gives 3
            // % 5 = 3, so that character is XORed with 65.
            switch(idx % 5) {
                case 0:
                    n = 81;
                    break;
                case 1:
                    n = 119;
                    break;
                case 2:
                    n = 9;
                    break;
                case 3:
                    n = 65;
                    break;
                default:
                    n = 4;
            }

            buf[i] = (char) (c ^ n);
        }

        String value = (new String(chars)).intern();
        as[0] = value;
        // The second message reuses the same key cycle.
        chars = "".toCharArray();
        len = chars.length;

        for(int idx = 0; len > idx; ++ idx) {
            char[] buf = chars;
            int i = idx;
            char c = buf[i];

            int n;
            switch(idx % 5) {
                case 0:
                    n = 81;
                    break;
                case 1:
                    n = 119;
                    break;
                case 2:
                    n = 9;
                    break;
                case 3:
                    n = 65;
                    break;
                default:
                    n = 4;
            }

            buf[i] = (char) (c ^ n);
        }

        value = (new String(chars)).intern();
        as[1] = value;
        // The third message reuses the same key cycle.
        chars = "".toCharArray();
        len = chars.length;

        for(int idx = 0; len > idx; ++ idx) {
            char[] buf = chars;
            int i = idx;
            char c = buf[i];

            int n;
            switch(idx % 5) {
                case 0:
                    n = 81;
                    break;
                case 1:
                    n = 119;
                    break;
                case 2:
                    n = 9;
                    break;
                case 3:
                    n = 65;
                    break;
                default:
                    n = 4;
            }

            buf[i] = (char) (c ^ n);
        }

        value = (new String(chars)).intern();
        as[2] = value;
        // The array is published only after all three entries are set.
        strings = as;
    }
}
