/*
 * Copies the buffer once and walks it with pos; each nextBuffer call searches for the delimiter
 * sequence from pos and returns the bytes before it as a new ByteBuffer, and the class also serves
 * as an Enumeration of those buffers.
 */
package com.elrorio.util;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a ByteBuffer at each occurrence of a delimiter sequence. Tokens exclude
 * the delimiter; empty tokens are kept.
 */
public class ByteTokenizer implements Enumeration {

    private final byte[] bytes;
    private final byte[] delimiter;
    private final boolean flag1;
    private final boolean flag2;
    private int pos;

    public ByteTokenizer(ByteBuffer buffer, byte[] delimiter, boolean flag1, boolean flag2) {
        this.bytes = buffer.toByteArray();
        this.delimiter = delimiter;
        this.flag1 = flag1;
        this.flag2 = flag2;
    }

    public ByteTokenizer(ByteBuffer buffer, byte[] delimiter, boolean flag1) {
        this(buffer, delimiter, flag1, false);
    }

    public boolean hasMoreElements() {
        return pos <= bytes.length;
    }

    public Object nextElement() {
        return nextBuffer();
    }

    public ByteBuffer nextBuffer() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        int end = find();
        ByteBuffer token = new ByteBuffer(Arrays.copyOfRange(bytes, pos, end < 0 ? bytes.length : end));
        // For "a\r\nb" split on "\r\n": the match at 1 gives "a" and pos 3; no further match gives
        // "b" and pos 5, past length 4, so iteration ends. A trailing delimiter leaves pos equal
        // to the length and so one more empty token.
        pos = end < 0 ? bytes.length + 1 : end + delimiter.length;
        return token;
    }

    /** Next occurrence of the delimiter from pos; an empty delimiter occurs nowhere. */
    private int find() {
        // Without this guard every position would match, the token would be empty and pos would
        // never advance.
        if (delimiter.length == 0) {
            return -1;
        }
        outer:
        for (int i = pos; i <= bytes.length - delimiter.length; i++) {
            for (int j = 0; j < delimiter.length; j++) {
                if (bytes[i + j] != delimiter[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
