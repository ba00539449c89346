/*
 * Copies the buffer once, then hands out tokens one by one, each running from pos to the next byte
 * found in the separator set.
 */
package com.elrorio.util;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Splits a ByteBuffer at any single separator byte; empty tokens are kept.
 */
public class ByteBufferTokenizer {

    private final byte[] bytes;
    private final byte[] separators;
    private int pos;

    public ByteBufferTokenizer(ByteBuffer buffer, byte[] separators) {
        this.bytes = buffer.toByteArray();
        this.separators = separators;
    }

    public boolean hasMoreElements() {
        // pos may equal the length after a trailing separator, which still yields a final empty
        // token: "a," gives "a" then "", and an empty buffer gives one empty token.
        return pos <= bytes.length;
    }

    public ByteBuffer nextBuffer() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        int end = pos;
        while (end < bytes.length && !isSeparator(bytes[end])) {
            end++;
        }
        ByteBuffer token = new ByteBuffer(Arrays.copyOfRange(bytes, pos, end));
        // Steps over the separator; after the last token pos becomes length + 1, which ends the
        // iteration.
        pos = end + 1;
        return token;
    }

    private boolean isSeparator(byte b) {
        for (int i = 0; i < separators.length; i++) {
            if (separators[i] == b) {
                return true;
            }
        }
        return false;
    }
}
