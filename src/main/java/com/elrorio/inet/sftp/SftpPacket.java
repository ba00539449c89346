/*
 * Base of every SFTP message: holds the type byte and the request id and writes them as the common
 * header that subclasses extend. SftpClient3 sets the id just before sending.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One SFTP message: its type and request id. The length prefix is written by the client.
 */
public abstract class SftpPacket {
    protected final int type;
    /**
     * Kept as a long so the full unsigned 32-bit id range fits; SftpClient3 wraps it to 32 bits.
     */
    private long id;

    protected SftpPacket(int type) {
        this.type = type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /**
     * Writes the type byte and the request id; subclasses append their fields.
     */
    public void writeTo(OutputStream out, String charset) throws IOException {
        // The header is five bytes, one type byte then the id as uint32, and it comes before any
        // subclass fields.
        SshByte.writeIntTo(type, out);
        SshUint32.writeLongTo(id, out);
    }
}
