/*
 * Checks the SFTP packet and attribute codecs by writing each value to bytes, reading those bytes
 * back and writing the result again. packetsRoundTripAndDispatch runs a table of packets through
 * writeTo, a check of the leading type byte, the matching static readFrom on the remaining bytes
 * and a second write that must match byte for byte. For requests it also calls accept on a
 * recording proxy of PacketDispatcher3. attributesRoundTripPerFlag repeats the round trip for v3
 * and v4 attribute blocks with one field set at a time, so each presence flag is tested alone.
 * wireBytes pins exact encodings against hand-written hex, including a v4 attribute block parsed
 * the way a reply would arrive.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.v3.packets.PacketDispatcher3;
import com.elrorio.inet.sftp.v3.packets.SshFxpReadlink;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v3.packets.SshFxpSymlink;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags2;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SftpName2;
import com.elrorio.inet.sftp.v4.packets.SshFxpAttrs2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpName2;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen2;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat2;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Packet and attribute codecs: writeTo, then readFrom on the bytes after the type byte, must give a packet
 * that writes the same bytes; requests reach the matching dispatcher method.
 */
public class SftpPacketCodecTest {
    private static final String CS = "UTF-8";
    /**
     * Contains a zero byte and a byte that is negative as a Java byte, so handle strings must
     * carry arbitrary binary content.
     */
    private static final byte[] HANDLE = {0, 1, 2, (byte) 0xff};

    /**
     * Gives every static readFrom one shape, so the table can hold them as method references; each
     * one reads only the body that follows the type byte.
     */
    private interface Reader {
        Object read(InputStream in, String charset) throws IOException;
    }

    /**
     * Output starts with the type byte and has no length prefix; the loop below depends on that
     * when it checks written[0] and skips one byte.
     */
    private static byte[] bytes(SftpPacket packet) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packet.writeTo(out, CS);
        return out.toByteArray();
    }

    private static byte[] bytes(SftpFileAttributes attrs) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        attrs.writeTo(out, CS);
        return out.toByteArray();
    }

    /**
     * Splits on runs of spaces after trimming and narrows each base-16 value to a byte, so "ff"
     * becomes -1; an empty or blank input throws NumberFormatException.
     */
    private static byte[] hex(String hex) {
        String[] parts = hex.trim().split(" +");
        byte[] result = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return result;
    }

    /**
     * LinkedHashMap keeps insertion order, so the extension pairs are written in the same order
     * each time and the two writes can be compared byte for byte; one value is the single byte 10.
     */
    private static Map extensions() throws IOException {
        Map map = new LinkedHashMap();
        map.put("vendor-id", "x".getBytes(CS));
        map.put("newline", new byte[] {10});
        return map;
    }

    /**
     * Size 0x123456789 needs 33 bits and atime 0xfffffff0 is above Integer.MAX_VALUE, so a codec
     * that truncated or sign-extended either value would fail the byte comparison; permissions
     * include bits above 07777.
     */
    private static SftpFileAttributes v3Attrs() throws IOException {
        SftpFileAttributes attrs = new SftpFileAttributes();
        attrs.setSize(0x123456789L);
        attrs.setUidGid(1000, 100);
        attrs.setPermissions(0100644);
        attrs.setTimes(0xfffffff0L, 1700000000L);
        attrs.setExtended(extensions());
        return attrs;
    }

    /**
     * The owner name has a non-ASCII character, so its UTF-8 byte length is larger than its char
     * count; the access time has negative seconds and the create time uses 999999999, the largest
     * nanosecond value below one second.
     */
    private static SftpFileAttributes2 v4Attrs() throws IOException {
        SftpFileAttributes2 attrs = new SftpFileAttributes2();
        attrs.setFileType(2);
        attrs.setSize(42);
        attrs.setOwnerGroup("jörg", "staff");
        attrs.setPermissions(040755);
        attrs.setAccessTime(-5, 1);
        attrs.setCreateTime(1700000000L, 999999999);
        attrs.setModifyTime(1700000001L, 0);
        attrs.setAcl(new byte[] {0, 0, 0, 0});
        attrs.setExtended(extensions());
        return attrs;
    }

    /**
     * The same four fields produce the flag word 0x95 that wireBytes expects after the path of a
     * stat request.
     */
    private static AttributePresenceFlags2 statFlags() {
        AttributePresenceFlags2 flags = new AttributePresenceFlags2();
        flags.setCreateTimePresent();
        flags.setOwnerGroupPresent();
        flags.setPermissionsPresent();
        flags.setSizePresent();
        return flags;
    }

    /**
     * Sets the request id and returns the same packet, so a table row can build and tag a packet
     * in one expression.
     */
    private static SftpPacket withId(SftpPacket packet, long id) {
        packet.setId(id);
        return packet;
    }

    @Test
    public void packetsRoundTripAndDispatch() throws IOException {
        final List<String> calls = new ArrayList<String>();
        // Records each invoked method name and returns its first argument, so accept returns the
        // packet itself when the dispatcher method receives that packet; the assertSame below
        // depends on this.
        PacketDispatcher3 dispatcher = (PacketDispatcher3) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {PacketDispatcher3.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return args[0];
                });
        // The v4 stat variants reuse wire types 17, 7 and 8 and reach the same dispatcher methods
        // as their v3 forms; status id 0xffffffff covers the full unsigned id range, and the last
        // name entry has an empty filename with empty attributes.
        Object[][] table = {
            // packet, wire type, reader, dispatcher method (null: a reply)
            {new SshFxpInit(4), 1, (Reader) SshFxpInit::readFrom, "onSshFxpInit"},
            {withId(new SshFxpClose(HANDLE), 1), 4, (Reader) SshFxpClose::readFrom, "onSshFxpClose"},
            {withId(new SshFxpLstat("d/ä"), 2), 7, (Reader) SshFxpLstat::readFrom, "onSshFxpLstat"},
            {withId(new SshFxpFstat(HANDLE), 3), 8, (Reader) SshFxpFstat::readFrom, "onSshFxpFstat"},
            {withId(new SshFxpSetstat("f", v3Attrs()), 4), 9, (Reader) SshFxpSetstat::readFrom, "onSshFxpSetstat"},
            {withId(new SshFxpFsetstat(HANDLE, v3Attrs()), 5), 10, (Reader) SshFxpFsetstat::readFrom, "onSshFxpFsetstat"},
            {withId(new SshFxpReaddir(HANDLE), 6), 12, (Reader) SshFxpReaddir::readFrom, "onSshFxpReaddir"},
            {withId(new SshFxpRemove("f"), 7), 13, (Reader) SshFxpRemove::readFrom, "onSshFxpRemove"},
            {withId(new SshFxpRmdir("d"), 8), 15, (Reader) SshFxpRmdir::readFrom, "onSshFxpRmdir"},
            {withId(new SshFxpRealpath("."), 9), 16, (Reader) SshFxpRealpath::readFrom, "onSshFxpRealpath"},
            {withId(new SshFxpStat("/tmp"), 10), 17, (Reader) SshFxpStat::readFrom, "onSshFxpStat"},
            {withId(new SshFxpReadlink("l"), 11), 19, (Reader) SshFxpReadlink::readFrom, "onSshFxpReadlink"},
            {withId(new SshFxpSymlink("l", "t"), 12), 20, (Reader) SshFxpSymlink::readFrom, "onSshFxpSymlink"},
            {withId(new SshFxpStat2("a", statFlags()), 13), 17, (Reader) SshFxpStat2::readFrom, "onSshFxpStat"},
            {withId(new SshFxpLstat2("a", statFlags()), 14), 7, (Reader) SshFxpLstat2::readFrom, "onSshFxpLstat"},
            {withId(new SshFxpFstat2(HANDLE, statFlags()), 15), 8, (Reader) SshFxpFstat2::readFrom, "onSshFxpFstat"},
            {new SshFxpVersion(4, extensions()), 2, (Reader) SshFxpVersion::readFrom, null},
            {withId(new SshFxpStatus(4), 0xffffffffL), 101, (Reader) SshFxpStatus::readFrom, null},
            {withId(new SshFxpStatus2(2, "No such file", "en"), 16), 101, (Reader) SshFxpStatus2::readFrom, null},
            {withId(new SshFxpHandle(HANDLE), 17), 102, (Reader) SshFxpHandle::readFrom, null},
            {withId(new SshFxpData(new byte[] {9, 8, 7}), 18), 103, (Reader) SshFxpData::readFrom, null},
            {withId(new SshFxpAttrs(v3Attrs()), 19), 105, (Reader) SshFxpAttrs::readFrom, null},
            {withId(new SshFxpAttrs2(v4Attrs()), 20), 105, (Reader) SshFxpAttrs2::readFrom, null},
            {withId(new SshFxpName2(new SftpName[] {new SftpName2("a".getBytes(CS), v4Attrs()),
                new SftpName2(new byte[0], new SftpFileAttributes2())}), 21), 104, (Reader) SshFxpName2::readFrom, null},
        };
        for (Object[] row : table) {
            SftpPacket packet = (SftpPacket) row[0];
            String name = packet.getClass().getSimpleName();
            byte[] written = bytes(packet);
            assertEquals(name, row[1], written[0] & 0xff);
            // Starting at offset 1 hands readFrom only the body; the type byte was already checked
            // and readFrom does not expect it.
            ByteArrayInputStream in = new ByteArrayInputStream(written, 1, written.length - 1);
            SftpPacket read = (SftpPacket) ((Reader) row[2]).read(in, CS);
            // Nothing left over means the reader consumed exactly the fields the writer produced;
            // a field that is written but not read would leave bytes behind.
            assertEquals(name, 0, in.available());
            // readFrom must return the same concrete class, for example a v4 stat reader must not
            // return the v3 stat packet.
            assertSame(name, packet.getClass(), read.getClass());
            assertEquals(name, packet.getId(), read.getId());
            // Comparing re-encoded bytes checks every preserved field at once, without relying on
            // equals in the packet classes.
            assertArrayEquals(name, written, bytes(read));
            if (row[3] != null) {
                // Cleared per row, so the next assertion sees only the single call that this
                // packet's accept made.
                calls.clear();
                assertSame(name, read, ((Dispatchable) read).accept(dispatcher));
                assertEquals(name, Arrays.asList(row[3]), calls);
            }
        }
    }

    /**
     * Starts with an empty v3 block and an empty v4 block, then adds fourteen blocks with one
     * field set each: indices 0 to 4 use v3 attributes and 5 to 13 use v4. Index 0 and 5 store
     * size -1 (all 64 bits set), 1 a negative uid, 3 the largest uint32 mtime, 8 an empty group
     * name, and 13 an ACL together with file type 3.
     */
    @Test
    public void attributesRoundTripPerFlag() throws IOException {
        List<SftpFileAttributes> cases = new ArrayList<SftpFileAttributes>();
        cases.add(new SftpFileAttributes());
        cases.add(new SftpFileAttributes2());
        for (int i = 0; i < 14; i++) {
            SftpFileAttributes attrs = i < 5 ? new SftpFileAttributes() : new SftpFileAttributes2();
            // Null for the v3 indices; only indices 8 to 13 dereference it, and all of those are
            // v4.
            SftpFileAttributes2 attrs2 = i < 5 ? null : (SftpFileAttributes2) attrs;
            switch (i) {
                case 0: case 5: attrs.setSize(-1L); break;
                case 1: attrs.setUidGid(-2, 3); break;
                case 2: case 6: attrs.setPermissions(0777); break;
                case 3: attrs.setTimes(1L, 0xffffffffL); break;
                case 4: case 7: attrs.setExtended(extensions()); break;
                case 8: attrs2.setOwnerGroup("u", ""); break;
                case 9: attrs2.setAccessTime(1L, 0); break;
                case 10: attrs2.setCreateTime(2L, 0); break;
                case 11: attrs2.setModifyTime(3L, 0); break;
                case 12: attrs2.setModifyTime(3L, 5); break; // with SUBSECOND_TIMES
                default: attrs2.setAcl(new byte[] {1}); attrs2.setFileType(3);
            }
            cases.add(attrs);
        }
        for (SftpFileAttributes attrs : cases) {
            byte[] written = bytes(attrs);
            ByteArrayInputStream in = new ByteArrayInputStream(written);
            // The reader is chosen by runtime class because the two layouts differ; reading with
            // the wrong one would leave bytes behind or run out.
            SftpFileAttributes read = attrs instanceof SftpFileAttributes2
                    ? SftpFileAttributes2.readFrom(in, CS) : SftpFileAttributes.readFrom(in, CS);
            // Hex flags plus class name identify which case failed, since the list has no other
            // label.
            String label = Integer.toHexString(attrs.getFlags()) + " " + attrs.getClass().getSimpleName();
            assertEquals(label, 0, in.available());
            assertSame(label, attrs.getClass(), read.getClass());
            assertEquals(label, attrs.getFlags(), read.getFlags());
            assertArrayEquals(label, written, bytes(read));
        }
    }

    @Test
    public void wireBytes() throws IOException {
        // Type byte 0x11 is 17, the stat type used in the table, followed by id 1, the one-byte
        // path a and the flag word from statFlags.
        assertArrayEquals(hex("11 00 00 00 01 00 00 00 01 61 00 00 00 95"),
                bytes(withId(new SshFxpStat2("a", statFlags()), 1)));
        // v4 OPEN: path, pflags, attributes (type byte 5 by default); the access mask is not sent
        SftpFileAttributes2 perms = new SftpFileAttributes2();
        perms.setPermissions(0644);
        // After type 3 and id 2 come the path f, the pflags 0x1a given to JFileOpenFlags, an
        // attribute flag word of 4, the type byte and permissions 0x1a4, which is 0644.
        assertArrayEquals(hex("03 00 00 00 02 00 00 00 01 66 00 00 00 1a 00 00 00 04 05 00 00 01 a4"),
                bytes(withId(new SshFxpOpen2("f", new JFileOpenFlags(0x1a), null, perms), 2)));
        // v3 ATTRS: uid/gid and atime/mtime as uint32
        SftpFileAttributes v3 = new SftpFileAttributes();
        v3.setUidGid(1, 2);
        v3.setTimes(3, 4);
        // Flag word 0x0a is followed by uid 1, gid 2, atime 3 and mtime 4, four bytes each; size
        // and permissions are absent because they were never set.
        assertArrayEquals(hex("00 00 00 0a 00 00 00 01 00 00 00 02 00 00 00 03 00 00 00 04"), bytes(v3));
        // v4 ATTRS as a server sends them: SIZE, OWNERGROUP, PERMISSIONS, ACCESSTIME, MODIFYTIME (0xad)
        SftpFileAttributes2 reply = SftpFileAttributes2.readFrom(new ByteArrayInputStream(hex(
                "00 00 00 ad 01 00 00 00 00 00 00 00 07 00 00 00 01 75 00 00 00 01 67 00 00 81 a4"
                + " 00 00 00 00 00 00 00 08 00 00 00 00 00 00 00 09")), CS);
        // Type byte 1, size 7 as eight bytes, owner u, group g, permissions 0x81a4 (0100644) and
        // both times as eight-byte values 8 and 9 must all come out of the parsed block.
        assertEquals(Arrays.asList(1, 7L, "u", "g", 0100644, 8L, 9L), Arrays.<Object>asList(reply.getFileType(),
                reply.getSize(), reply.getOwner(), reply.getGroup(), reply.getPermissions(),
                reply.getAccessTime(), reply.getModifyTime()));
    }
}
