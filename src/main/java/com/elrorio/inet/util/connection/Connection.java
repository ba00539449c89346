/*
 * Abstracts a bidirectional byte channel as an input stream, an output stream and a close call, so
 * protocol code can run over any transport.
 */
package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way byte stream handed in by the caller (e.g. a subsystem channel or a local process).
 */
public interface Connection {
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    void close() throws IOException;
}
