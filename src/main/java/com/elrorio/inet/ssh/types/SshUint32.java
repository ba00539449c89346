/*
 * Converts four big-endian bytes to and from int; readLongFrom gives the unsigned view.
 */
package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH uint32 (RFC 4251 section 5): four octets, most significant first.
 */
public final class SshUint32 {

    private SshUint32() {
    }

    public static long readLongFrom(InputStream in) throws IOException {
        // The mask stops sign extension, so FF FF FF FF reads as 4294967295 rather than -1.
        return readIntFrom(in) & 0xFFFFFFFFL;
    }

    public static int readIntFrom(InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            // Each round shifts the earlier bytes up, so 00 00 01 02 becomes 258; a short stream
            // throws EOFException.
            value = (value << 8) | b;
        }
        return value;
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        out.write(new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }

    /** Writes the low 32 bits. */
    public static void writeLongTo(long value, OutputStream out) throws IOException {
        // For example, 4294967301 writes 00 00 00 05.
        writeIntTo((int) value, out);
    }
}
