/*
 * Keeps bytes in an array with a separate count of valid ones, grown on demand. The live array
 * together with grow and setLength lets a caller fill it in place, and endsWith checks the tail of
 * the valid bytes.
 */
package com.elrorio.util;

import java.util.Arrays;

/**
 * A byte array that grows as bytes are appended.
 */
public class GrowableByteBuffer {

    private byte[] data;
    private int length;

    public GrowableByteBuffer(int capacity) {
        data = new byte[capacity];
    }

    public int remaining() {
        return data.length - length;
    }

    /** Makes room so that remaining() is at least n. */
    public void grow(int n) {
        if (remaining() < n) {
            // Capacity becomes the larger of exact need and double: from capacity 0, appending one
            // byte gives max(1, 0) = 1, so a zero start capacity still works.
            data = Arrays.copyOf(data, Math.max(length + n, data.length * 2));
        }
    }

    /** The live backing array. */
    public byte[] array() {
        return data;
    }

    public int length() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void append(byte b) {
        grow(1);
        data[length++] = b;
    }

    public boolean endsWith(byte[] suffix) {
        if (suffix.length > length) {
            return false;
        }
        // Compares the last suffix.length valid bytes; for length 5 and a 2-byte suffix that is
        // indexes 3 and 4.
        int off = length - suffix.length;
        for (int i = 0; i < suffix.length; i++) {
            if (data[off + i] != suffix[i]) {
                return false;
            }
        }
        return true;
    }

    public void truncate(int newLength) {
        length = newLength;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, length);
    }
}
