/*
 * Subclasses pass their type number to the constructor and override writeTo(OutputStream), calling
 * super first so the type byte comes before their own fields.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SSH message: the type byte, then the fields its subclass writes.
 */
public abstract class Message {
    protected final int type;

    protected Message(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        // OutputStream.write keeps only the low 8 bits of type.
        outputStream.write(type);
    }

    public void writeTo(SshWriter sshWriter) throws IOException {
        sshWriter.write(new byte[]{(byte) type});
    }
}
