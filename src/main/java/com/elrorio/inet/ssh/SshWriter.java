/*
 * Wraps one output stream and encodes SSH strings and uint32 values onto it, with no buffering of
 * its own.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes SSH data types (RFC 4251 section 5) straight to a stream.
 */
public class SshWriter {
    private final OutputStream out;

    public SshWriter(OutputStream out) {
        this.out = out;
    }

    public void writeString(byte[] value) throws IOException {
        SshString.writeValue(value, out);
    }

    public void writeString(String value) throws IOException {
        // Text is encoded as UTF-8 and written with a uint32 length prefix, so "ab" becomes 4
        // length bytes plus 2 data bytes.
        writeString(value.getBytes("UTF-8"));
    }

    public void writeUint32(long value) throws IOException {
        SshUint32.writeLongTo(value, out);
    }

    /**
     * Writes raw bytes with no length prefix, so the caller is responsible for the layout.
     */
    public void write(byte[] data) throws IOException {
        out.write(data);
    }
}
