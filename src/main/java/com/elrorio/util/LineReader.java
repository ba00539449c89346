/*
 * Builds a string from one line of a byte stream, consuming bytes only up to and including the
 * newline, so the stream is left at the start of the next line for other readers.
 */
package com.elrorio.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads lines byte by byte, without reading ahead of the line end.
 */
public class LineReader {

    private final InputStream in;

    public LineReader(InputStream in) {
        this.in = in;
    }

    /** The next line without CR/LF, or null at end of stream when nothing was read. */
    public String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        // Reading one byte per call is what keeps the rest of the stream unread; each byte 0 to
        // 255 becomes the char of the same value.
        while ((b = in.read()) != -1 && b != '\n') {
            // Every CR is dropped, not only one just before LF.
            if (b != '\r') {
                line.append((char) b);
            }
        }
        // A last line with no newline is still returned; only the call after it gets null.
        if (b == -1 && line.length() == 0) {
            return null;
        }
        return line.toString();
    }
}
