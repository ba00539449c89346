/*
 * Reads and writes length-prefixed byte strings on top of SshUint32; the charset overloads only
 * encode or decode around the byte versions.
 */
package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH string (RFC 4251 section 5): uint32 length followed by that many bytes.
 */
public final class SshString {

    private SshString() {
    }

    public static byte[] readValue(InputStream in) throws IOException {
        long length = SshUint32.readLongFrom(in);
        // A length over Integer.MAX_VALUE cannot size a Java array, so it is refused, with the
        // length as the exception message.
        if (length > Integer.MAX_VALUE) {
            throw new IOException(String.valueOf(length));
        }
        byte[] value = new byte[(int) length];
        int off = 0;
        // read may return fewer bytes than asked for, so this loops until the array is full; a
        // zero length skips the loop and returns an empty array.
        while (off < value.length) {
            int n = in.read(value, off, value.length - off);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
        }
        return value;
    }

    public static String readValue(InputStream in, String charset) throws IOException {
        return new String(readValue(in), charset);
    }

    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        SshUint32.writeIntTo(value.length, out);
        out.write(value);
    }

    public static void writeValue(String value, String charset, OutputStream out) throws IOException {
        writeValue(value.getBytes(charset), out);
    }
}
