/*
 * Reads and writes the version 4 attribute block on top of the version 3 class. It reuses the
 * size, permissions and extended fields and masks, and adds owner and group strings, three
 * timestamps with optional nanoseconds, an ACL, and a file type byte that is always present. The
 * inherited atime and mtime accessors are redirected to the version 4 access and modify times, so
 * code written against the version 3 API still sees them.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File attributes in the version 4 layout (ATTRS): flags, type byte, then the fields the flags announce.
 * Each setter also sets the flag bit of its field; a non-zero nanosecond part sets SUBSECOND_TIMES.
 */
public class SftpFileAttributes2 extends SftpFileAttributes {
    /**
     * ACCESSTIME has the same bit as the version 3 ACMODTIME, and setTimes is overridden to send
     * those times into the version 4 fields.
     */
    private static final int ACCESSTIME = 0x00000008;
    private static final int CREATETIME = 0x00000010;
    private static final int MODIFYTIME = 0x00000020;
    private static final int ACL = 0x00000040;
    private static final int OWNERGROUP = 0x00000080;
    /**
     * One switch for all three times: when it is set, every present timestamp carries a uint32
     * nanosecond field.
     */
    private static final int SUBSECOND_TIMES = 0x00000100;

    private int fileType = 5; // unknown
    private String owner;
    private String group;
    private long accessTime;
    private int accessTimeNanos;
    private long createTime;
    private int createTimeNanos;
    private long modifyTime;
    private int modifyTimeNanos;
    private byte[] acl;

    public SftpFileAttributes2() {
    }

    public static SftpFileAttributes2 readFrom(InputStream in, String charset) throws IOException {
        SftpFileAttributes2 attrs = new SftpFileAttributes2();
        int flags = SshUint32.readIntFrom(in);
        // Taken from the flags before any field is read, so the time reads below know whether
        // nanoseconds follow.
        boolean nanos = (flags & SUBSECOND_TIMES) != 0;
        // The type byte is always present, unlike the flag-gated fields; end of stream here gives
        // EOFException.
        int type = in.read();
        if (type < 0) {
            throw new EOFException();
        }
        attrs.fileType = type;
        // Example: flags 0x121 (SIZE, MODIFYTIME, SUBSECOND_TIMES) reads the type, a uint64 size,
        // uint64 modify seconds, then uint32 nanoseconds.
        if ((flags & SIZE) != 0) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if ((flags & OWNERGROUP) != 0) {
            attrs.owner = SshString.readValue(in, charset);
            attrs.group = SshString.readValue(in, charset);
        }
        if ((flags & PERMISSIONS) != 0) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        if ((flags & ACCESSTIME) != 0) {
            attrs.accessTime = SshUint64.readLongFrom(in);
            // Without SUBSECOND_TIMES the nanoseconds are set to 0, not read.
            attrs.accessTimeNanos = nanos ? SshUint32.readIntFrom(in) : 0;
        }
        if ((flags & CREATETIME) != 0) {
            attrs.createTime = SshUint64.readLongFrom(in);
            attrs.createTimeNanos = nanos ? SshUint32.readIntFrom(in) : 0;
        }
        if ((flags & MODIFYTIME) != 0) {
            attrs.modifyTime = SshUint64.readLongFrom(in);
            attrs.modifyTimeNanos = nanos ? SshUint32.readIntFrom(in) : 0;
        }
        if ((flags & ACL) != 0) {
            // The ACL stays as raw bytes, with no decoding here.
            attrs.acl = SshString.readValue(in);
        }
        if ((flags & EXTENDED) != 0) {
            attrs.extended = readExtended(in, charset);
        }
        attrs.flags = flags;
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        // All three times share this switch, so once any setter sets it, each written time gets a
        // nanosecond field, which is 0 if never given.
        boolean nanos = (flags & SUBSECOND_TIMES) != 0;
        SshUint32.writeIntTo(flags, out);
        // Written even when no flags are set; the default type is 5.
        SshByte.writeIntTo(fileType, out);
        if ((flags & SIZE) != 0) {
            SshUint64.writeLongTo(size, out);
        }
        if ((flags & OWNERGROUP) != 0) {
            SshString.writeValue(owner, charset, out);
            SshString.writeValue(group, charset, out);
        }
        if ((flags & PERMISSIONS) != 0) {
            SshUint32.writeIntTo(permissions, out);
        }
        if ((flags & ACCESSTIME) != 0) {
            writeTime(accessTime, accessTimeNanos, nanos, out);
        }
        if ((flags & CREATETIME) != 0) {
            writeTime(createTime, createTimeNanos, nanos, out);
        }
        if ((flags & MODIFYTIME) != 0) {
            writeTime(modifyTime, modifyTimeNanos, nanos, out);
        }
        if ((flags & ACL) != 0) {
            SshString.writeValue(acl, out);
        }
        if ((flags & EXTENDED) != 0) {
            writeExtended(out, charset);
        }
    }

    private static void writeTime(long seconds, int nanoseconds, boolean nanos, OutputStream out) throws IOException {
        SshUint64.writeLongTo(seconds, out);
        // Nanoseconds are written only when the block has SUBSECOND_TIMES, to match readFrom.
        if (nanos) {
            SshUint32.writeIntTo(nanoseconds, out);
        }
    }

    /** The file type: 1 regular, 2 directory, 3 symbolic link, 4 special, 5 unknown. */
    public int getFileType() {
        return fileType;
    }

    /**
     * No flag bit is involved, since the type byte is always written.
     */
    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getOwner() {
        return owner;
    }

    public String getGroup() {
        return group;
    }

    public void setOwnerGroup(String owner, String group) {
        this.owner = owner;
        this.group = group;
        flags |= OWNERGROUP;
    }

    public long getAccessTime() {
        return accessTime;
    }

    public int getAccessTimeNanos() {
        return accessTimeNanos;
    }

    public void setAccessTime(long seconds, int nanos) {
        accessTime = seconds;
        accessTimeNanos = nanos;
        setTimeFlags(ACCESSTIME, nanos);
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCreateTimeNanos() {
        return createTimeNanos;
    }

    public void setCreateTime(long seconds, int nanos) {
        createTime = seconds;
        createTimeNanos = nanos;
        setTimeFlags(CREATETIME, nanos);
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public int getModifyTimeNanos() {
        return modifyTimeNanos;
    }

    public void setModifyTime(long seconds, int nanos) {
        modifyTime = seconds;
        modifyTimeNanos = nanos;
        setTimeFlags(MODIFYTIME, nanos);
    }

    /** The v4 access time in whole seconds, as the v3 call returns it. */
    @Override
    public long getAtime() {
        return accessTime;
    }

    /** The v4 modify time in whole seconds, as the v3 call returns it. */
    @Override
    public long getMtime() {
        return modifyTime;
    }

    /** Sets the v4 access and modify times in whole seconds. */
    @Override
    public void setTimes(long atime, long mtime) {
        // Passing 0 nanoseconds sets the time bits without setting SUBSECOND_TIMES, and does not
        // clear it if it is already set.
        setAccessTime(atime, 0);
        setModifyTime(mtime, 0);
    }

    private void setTimeFlags(int bit, int nanos) {
        flags |= bit;
        // The bit is set by the first non-zero nanos and never cleared; for example,
        // setModifyTime(10, 5) sets 0x20 and 0x100.
        if (nanos != 0) {
            flags |= SUBSECOND_TIMES;
        }
    }

    /** The ACL field as sent on the wire. */
    public byte[] getAcl() {
        return acl;
    }

    public void setAcl(byte[] acl) {
        // Stores the array as given and sets ACL; writeTo sends it unchanged as a byte string.
        this.acl = acl;
        flags |= ACL;
    }
}
