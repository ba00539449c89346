/*
 * Holds bytes in an array that doubles as needed, with a separate count of the valid prefix;
 * searches, prefix tests and slices read only that prefix and return fresh copies.
 */
package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A growable sequence of bytes.
 */
public class ByteBuffer {

    private byte[] data;
    /**
     * Number of valid bytes at the front of data; always at most data.length.
     */
    private int length;

    public ByteBuffer() {
        data = new byte[64];
    }

    public ByteBuffer(byte[] bytes) {
        // Copying the caller's array means later changes to it do not show through.
        data = bytes.clone();
        length = bytes.length;
    }

    public int indexOf(byte b) {
        return indexOf(new byte[] {b});
    }

    /**
     * Tries every start from 0 to length minus the pattern length; an empty pattern matches at 0,
     * and a pattern longer than the content gives -1 without entering the loop.
     */
    public int indexOf(byte[] bytes) {
        outer:
        for (int i = 0; i <= length - bytes.length; i++) {
            for (int j = 0; j < bytes.length; j++) {
                if (data[i + j] != bytes[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public int indexOf(String text, String charset) throws UnsupportedEncodingException {
        return indexOf(text.getBytes(charset));
    }

    public boolean startsWith(String text, String charset) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes(charset);
        // indexOf returns the first match, so a result of 0 means the content begins with these
        // bytes.
        return bytes.length <= length && indexOf(bytes) == 0;
    }

    public ByteBuffer getBuffer(int from) {
        return getBuffer(from, length);
    }

    /** The bytes from from (inclusive) to to (exclusive). */
    public ByteBuffer getBuffer(int from, int to) {
        return new ByteBuffer(Arrays.copyOfRange(data, from, to));
    }

    public void append(ByteBuffer b) {
        append(b.data, b.length);
    }

    public void append(byte[] bytes) {
        append(bytes, bytes.length);
    }

    public void append(char c) {
        // The cast keeps only the low 8 bits of the char.
        append(new byte[] {(byte) c});
    }

    public void append(String text, String charset) throws UnsupportedEncodingException {
        append(text.getBytes(charset));
    }

    private void append(byte[] bytes, int len) {
        if (data.length - length < len) {
            // Grows to the larger of the exact need and double the capacity: with 60 of 64 bytes
            // used, adding 10 gives max(70, 128) = 128.
            data = Arrays.copyOf(data, Math.max(length + len, data.length * 2));
        }
        System.arraycopy(bytes, 0, data, length, len);
        length += len;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, length);
    }

    public String toString() {
        // Decodes with the platform default charset.
        return new String(data, 0, length);
    }

    public String toString(String charset) throws UnsupportedEncodingException {
        return new String(data, 0, length, charset);
    }
}
