/*
 * Builds a remote path from a root string, or from a parent plus a name, and keeps the client and
 * any attributes alongside it. Only the path is exposed here.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;

/**
 * A remote path bound to its {@link SftpClient4}, with the attributes it was made with (if any).
 */
public class SftpFile4 implements JFile {
    private final String path;
    private final SftpClient4 client;
    private final SftpFileAttributes2 attrs;

    SftpFile4(String path, SftpClient4 client) {
        this.path = path;
        this.client = client;
        // A file made from a bare path has no attributes.
        this.attrs = null;
    }

    SftpFile4(SftpFile4 parent, String name, SftpClient4 client) {
        this(parent, name, null, client);
    }

    SftpFile4(SftpFile4 parent, String name, SftpFileAttributes2 attrs, SftpClient4 client) {
        String parentPath = parent.getPath();
        // Adds a slash only when the parent lacks one: parent "/" with "a" gives "/a", and parent
        // "/home" gives "/home/a". The name itself is not checked.
        this.path = parentPath.endsWith("/") ? parentPath + name : parentPath + "/" + name;
        this.client = client;
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }
}
