/*
 * Wraps one input stream and decodes SSH strings and uint32 values from it in whatever order the
 * caller asks.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads SSH data types (RFC 4251 section 5) from a stream.
 */
public class SshReader {
    private final InputStream in;

    public SshReader(InputStream in) {
        this.in = in;
    }

    public byte[] readStringAsByteArray() throws IOException {
        return SshString.readValue(in);
    }

    public String readString() throws IOException {
        // Strings are always decoded as UTF-8, whatever charset other code uses.
        return new String(readStringAsByteArray(), "UTF-8");
    }

    public long readUint32() throws IOException {
        // Returned as a long, so values above 2^31-1 stay positive.
        return SshUint32.readLongFrom(in);
    }
}
