/*
 * Encodes an MKDIR request whose attributes use the version 4 layout; it is filled once in the
 * constructor and only written afterwards.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.OutputStream;

/**
 * MKDIR request with version 4 attributes.
 */
public class SshFxpMkdir2 extends SftpPacket {
    public static final int TYPE = 14;
    private final String path;
    private final SftpFileAttributes2 attrs;

    public SshFxpMkdir2(String path, SftpFileAttributes2 attrs) {
        super(TYPE);
        // Both values are checked here, so writeTo never meets a null while encoding.
        Checks.checkNotNull(path);
        Checks.checkNotNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
        attrs.writeTo(out, charset);
    }
}
