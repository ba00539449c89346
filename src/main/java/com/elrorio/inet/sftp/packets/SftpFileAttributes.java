/*
 * Encodes and decodes the version 3 attribute block, where a flags word announces which optional
 * fields follow, in a fixed order. readFrom and writeTo walk that same order, so the two stay
 * symmetric. The setters keep the flags in step with the stored fields. SftpFileAttributes2 reuses
 * the fields, the shared masks and the extended-pair helpers for the version 4 layout.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * File attributes in the version 3 layout (ATTRS). Each setter also sets the flag bit of its field.
 */
public class SftpFileAttributes {
    /**
     * Masks shared with SftpFileAttributes2, whose version 4 layout uses the same bits for size,
     * permissions and extended data.
     */
    protected static final int SIZE = 0x00000001;
    protected static final int PERMISSIONS = 0x00000004;
    protected static final int EXTENDED = 0x80000000;
    /**
     * Only the version 3 layout uses these two masks.
     */
    private static final int UIDGID = 0x00000002;
    private static final int ACMODTIME = 0x00000008;

    public static boolean loopGuard;

    /**
     * Decides which fields writeTo emits; a field whose bit is clear is not written, even if a
     * value was stored in it directly.
     */
    protected int flags;
    protected long size;
    protected int permissions;
    /**
     * Raw map from String extension type to byte[] data, in insertion order. writeExtended casts
     * to those types, so any other key or value type fails with ClassCastException.
     */
    protected Map extended = new LinkedHashMap();
    private int uid;
    private int gid;
    private long atime;
    private long mtime;

    public SftpFileAttributes() {
    }

    public static SftpFileAttributes readFrom(InputStream in, String charset) throws IOException {
        SftpFileAttributes attrs = new SftpFileAttributes();
        // Fields must be read in this order (size, uid/gid, permissions, times, extended), each
        // only if its bit is set. For example, flags 0x5 means a uint64 size followed by a uint32
        // permissions.
        int flags = SshUint32.readIntFrom(in);
        if ((flags & SIZE) != 0) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if ((flags & UIDGID) != 0) {
            attrs.uid = SshUint32.readIntFrom(in);
            attrs.gid = SshUint32.readIntFrom(in);
        }
        if ((flags & PERMISSIONS) != 0) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        if ((flags & ACMODTIME) != 0) {
            // Times are uint32 seconds in this layout, read into longs.
            attrs.atime = SshUint32.readLongFrom(in);
            attrs.mtime = SshUint32.readLongFrom(in);
        }
        if ((flags & EXTENDED) != 0) {
            attrs.extended = readExtended(in, charset);
        }
        // Assigned directly rather than through the setters, so the flags are kept exactly as they
        // came off the wire.
        attrs.flags = flags;
        return attrs;
    }

    public void writeTo(OutputStream out, String charset) throws IOException {
        // Example: after setSize(10) and setPermissions(p), flags is 0x5, so this writes uint32 5,
        // uint64 10, then uint32 p.
        SshUint32.writeIntTo(flags, out);
        if ((flags & SIZE) != 0) {
            SshUint64.writeLongTo(size, out);
        }
        if ((flags & UIDGID) != 0) {
            SshUint32.writeIntTo(uid, out);
            SshUint32.writeIntTo(gid, out);
        }
        if ((flags & PERMISSIONS) != 0) {
            SshUint32.writeIntTo(permissions, out);
        }
        if ((flags & ACMODTIME) != 0) {
            SshUint32.writeLongTo(atime, out);
            SshUint32.writeLongTo(mtime, out);
        }
        if ((flags & EXTENDED) != 0) {
            writeExtended(out, charset);
        }
    }

    /** Reads uint32 count, then count pairs of (string type, string data). */
    protected static Map readExtended(InputStream in, String charset) throws IOException {
        Map map = new LinkedHashMap();
        // The count is read as an unsigned uint32 into a long, and the loop reads that many pairs;
        // a later key equal to an earlier one replaces its data.
        long count = SshUint32.readLongFrom(in);
        for (long i = 0; i < count; i++) {
            // The type is decoded with charset, while the data is kept as raw bytes.
            String key = SshString.readValue(in, charset);
            map.put(key, SshString.readValue(in));
        }
        return map;
    }

    protected void writeExtended(OutputStream out, String charset) throws IOException {
        // The count is the map size at the time of writing, and the entries follow in the map's
        // iteration order.
        SshUint32.writeIntTo(extended.size(), out);
        Iterator iterator = extended.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            SshString.writeValue((String) entry.getKey(), charset, out);
            SshString.writeValue((byte[]) entry.getValue(), out);
        }
    }

    public int getFlags() {
        return flags;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
        // Each setter ORs in its bit; the setters never clear a bit, so a field once set stays
        // written.
        flags |= SIZE;
    }

    public int getUid() {
        return uid;
    }

    public int getGid() {
        return gid;
    }

    public void setUidGid(int uid, int gid) {
        this.uid = uid;
        this.gid = gid;
        flags |= UIDGID;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
        flags |= PERMISSIONS;
    }

    public long getAtime() {
        return atime;
    }

    public long getMtime() {
        return mtime;
    }

    public void setTimes(long atime, long mtime) {
        this.atime = atime;
        this.mtime = mtime;
        flags |= ACMODTIME;
    }

    /** Extension type (String) to data (byte[]). */
    public Map getExtended() {
        // Returns the stored map itself, so changes to it are written, but only while EXTENDED is
        // set; adding entries here does not set the bit.
        return extended;
    }

    public void setExtended(Map extended) {
        // Sets EXTENDED even for an empty map, which then writes a count of 0.
        this.extended = extended;
        flags |= EXTENDED;
    }
}
