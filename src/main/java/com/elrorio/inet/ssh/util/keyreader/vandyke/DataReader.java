/*
 * Wraps a stream in DataInputStream to read 4-byte big-endian ints and byte strings prefixed with
 * such an int length.
 */
package com.elrorio.inet.ssh.util.keyreader.vandyke;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads big-endian ints and length-prefixed strings.
 */
public class DataReader {
    private final DataInputStream in;

    public DataReader(InputStream in) {
        this.in = new DataInputStream(in);
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public byte[] readStringAsByteArray() throws IOException {
        // A negative length throws NegativeArraySizeException. readFully throws EOFException when
        // fewer bytes remain than the length says.
        byte[] value = new byte[in.readInt()];
        in.readFully(value);
        return value;
    }

    public String readString() throws IOException {
        return new String(readStringAsByteArray(), "UTF-8");
    }
}
