/*
 * Builds the uint32 mask sent in version 4 stat requests by ORing bits. readFrom decodes a mask
 * from the wire, and writeTo writes it back as is.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The version 4 mask of the attributes a STAT, LSTAT or FSTAT request asks for.
 */
public class AttributePresenceFlags2 {
    /**
     * Starts at 0, with no attributes asked for. The bits match the SIZE, PERMISSIONS, CREATETIME
     * and OWNERGROUP masks of SftpFileAttributes2.
     */
    private int flags;

    public AttributePresenceFlags2() {
    }

    private AttributePresenceFlags2(int flags) {
        this.flags = flags;
    }

    public static AttributePresenceFlags2 readFrom(InputStream in, String charset) throws IOException {
        // The mask holds no strings; the charset parameter only keeps the readFrom(InputStream,
        // String) shape that SftpClient3 calls through reflection.
        return new AttributePresenceFlags2(SshUint32.readIntFrom(in));
    }

    public void writeTo(OutputStream out) throws IOException {
        SshUint32.writeIntTo(flags, out);
    }

    public void setSizePresent() {
        // The setters only add bits and can be called in any order or more than once; size and
        // permissions together give 0x05.
        flags |= 0x01;
    }

    public void setPermissionsPresent() {
        flags |= 0x04;
    }

    public void setCreateTimePresent() {
        flags |= 0x10;
    }

    public void setOwnerGroupPresent() {
        flags |= 0x80;
    }
}
