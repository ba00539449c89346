/*
 * Writes a single SSH byte; because only the low eight bits survive, 300 is written as 44.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH byte (RFC 4251 section 5): one octet.
 */
public final class SshByte {

    private SshByte() {
    }

    /** Writes the low 8 bits. */
    public static void writeIntTo(int value, OutputStream out) throws IOException {
        out.write(value & 0xFF);
    }
}
