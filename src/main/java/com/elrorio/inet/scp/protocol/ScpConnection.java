/*
 * read() yields the next parsed record while the raw streams carry status bytes and file data, all
 * on one channel. Being Closeable lets ScpOperation.close shut it down.
 */
package com.elrorio.inet.scp.protocol;

import com.elrorio.inet.scp.protocol.messages.Message;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open scp channel, supplied by the caller: the next record, and the raw streams. The input stream
 * supports mark and reset, so that an operation can look at the type byte of the next record.
 */
public interface ScpConnection extends Closeable {

    Message read() throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;
}
