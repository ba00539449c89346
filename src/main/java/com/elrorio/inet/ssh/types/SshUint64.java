/*
 * Builds a 64-bit value from two uint32 words, high word first.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH uint64 (RFC 4251 section 5): eight octets, most significant first.
 */
public final class SshUint64 {

    private SshUint64() {
    }

    public static long readLongFrom(InputStream in) throws IOException {
        long high = SshUint32.readLongFrom(in);
        // Both halves come from readLongFrom and are non-negative, so the OR cannot spread sign
        // bits into the high word.
        return (high << 32) | SshUint32.readLongFrom(in);
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        SshUint32.writeLongTo(value >>> 32, out);
        SshUint32.writeLongTo(value, out);
    }
}
