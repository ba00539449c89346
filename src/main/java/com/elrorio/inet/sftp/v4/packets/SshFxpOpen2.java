/*
 * Encodes an OPEN request with version 4 attributes; the object is filled once in the constructor
 * and only read by writeTo.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OPEN request in the version 4 layout: path, pflags, attributes. The access mask is kept
 * but not sent (a version 4 OPEN carries none); it may be null.
 */
public class SshFxpOpen2 extends SftpPacket {
    public static final int TYPE = 3;
    private final String path;
    private final JFileOpenFlags flags;
    private final JAcl.Mask perm;
    private final SftpFileAttributes2 attrs;

    public SshFxpOpen2(String path, JFileOpenFlags flags, JAcl.Mask perm, SftpFileAttributes2 attrs) {
        super(TYPE);
        Checks.checkNotNull(path);
        Checks.checkNotNull(flags);
        // perm is the only value left unchecked, because writeTo never reads it.
        Checks.checkNotNull(attrs);
        this.path = path;
        this.flags = flags;
        this.perm = perm;
        this.attrs = attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        // Field order is the wire layout: the path as an SSH string in the given charset, the open
        // flags as a uint32 from flags.getFlags(), then the attributes.
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
        SshUint32.writeIntTo(flags.getFlags(), out);
        attrs.writeTo(out, charset);
    }
}
