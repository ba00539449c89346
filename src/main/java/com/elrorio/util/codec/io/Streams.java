/*
 * Reads single bytes from a stream, turning the -1 end marker into EOFException so callers need
 * not check for it.
 */
package com.elrorio.util.codec.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class Streams {

    private Streams() {
    }

    /** Next byte (0-255); EOFException at end of stream. */
    public static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }
}
