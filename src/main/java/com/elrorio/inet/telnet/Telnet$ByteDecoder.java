/*
 * Base for turning received bytes into strings. Subclasses implement getDecodedString and may use
 * getBytes to pull further bytes from the stream.
 */
package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;

/** Turns the bytes the reader receives into text. */
public abstract class Telnet$ByteDecoder {
    Telnet$ByteDecoder(Telnet telnet) {
    }

    /** Decodes the byte in {@code buffer}, reading any further bytes of the character from {@code input}. */
    public abstract String getDecodedString(byte[] buffer, InputStream input) throws IOException;

    /** A {@code count + 1} array with slots 1..count read from {@code input}; null at end of stream. */
    byte[] getBytes(int count, InputStream input) throws IOException {
        // Slot 0 is left at 0. For example, count 2 reads into slots 1 and 2 of a 3-byte array,
        // and count 0 reads nothing.
        byte[] bytes = new byte[count + 1];
        for (int i = 1; i <= count; i++) {
            int b = input.read();
            if (b == -1) {
                return null;
            }
            bytes[i] = (byte) b;
        }
        return bytes;
    }
}
