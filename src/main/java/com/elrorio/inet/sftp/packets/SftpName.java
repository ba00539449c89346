/*
 * One NAME reply entry that only writes itself: both names go out as raw byte strings, followed by
 * the attribute block.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One entry of a NAME reply: file name, long name and attributes.
 */
public class SftpName {
    protected byte[] fileName;
    private final byte[] longName;
    protected SftpFileAttributes attrs;

    public SftpName(byte[] fileName, byte[] longName, SftpFileAttributes attrs) {
        this.fileName = fileName;
        this.longName = longName;
        this.attrs = attrs;
    }

    public void writeTo(OutputStream out, String charset) throws IOException {
        // The names are already bytes, so charset reaches only the attributes' extended types; the
        // caller chooses the name encoding.
        SshString.writeValue(fileName, out);
        SshString.writeValue(longName, out);
        attrs.writeTo(out, charset);
    }
}
