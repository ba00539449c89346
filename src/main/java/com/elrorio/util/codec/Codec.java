/*
 * Contract pairing a reader and a writer for one value type on byte streams, both reporting
 * failure as IOException.
 */
package com.elrorio.util.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes values of type T on streams.
 */
public interface Codec<T> {

    T read(InputStream in) throws IOException;

    void write(T value, OutputStream out) throws IOException;
}
