/*
 * Shared base of scp operations; subclasses implement execute over an ScpConnection and build on
 * these helpers. The helpers handle the byte-level protocol on the connection's raw streams:
 * one-byte status answers, the optional time record before a file or directory record, fatal error
 * reports and exact-length copying of file data. Since records, status bytes and data share one
 * stream, each helper reads only what belongs to it.
 */
package com.elrorio.inet.scp.protocol;

import com.elrorio.inet.scp.protocol.marshaling.FatalErrorMessageCodec;
import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.util.IoUtils;
import com.elrorio.util.codec.io.Streams;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the scp operations: status bytes, time record, error report and data copy.
 */
public abstract class ScpOperation {

    /**
     * A status of 0 acknowledges, and 2 precedes a fatal error message.
     */
    private static final int STATUS_OK = 0;
    private static final int STATUS_FATAL = 2;

    protected OperationListener listener;
    private final int ackTimeout;

    protected ScpOperation(OperationListener listener, int ackTimeout) {
        this.listener = listener;
        this.ackTimeout = ackTimeout;
    }

    public abstract void execute(ScpConnection connection) throws IOException;

    /** Acknowledges with a 0 byte. */
    protected void writeStatus(ScpConnection connection) throws IOException {
        OutputStream out = connection.getOutputStream();
        out.write(STATUS_OK);
        out.flush();
    }

    /** Reads the peer's status byte; anything but 0 is an error. */
    protected void readStatus(ScpConnection connection) throws IOException {
        int status = Streams.readByte(connection.getInputStream());
        if (status != STATUS_OK) {
            // The message is the numeric status, so a peer answering 1 gives IOException "1".
            throw new IOException(String.valueOf(status));
        }
    }

    /**
     * Reads the time record "T<mtime> 0 <atime> 0\n", acknowledges it and returns mtime in milliseconds.
     * An end-of-directory record has no time record before it: then the stream is left as it was and null returned.
     */
    protected Long getModificationDate(ScpConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        // Marking one byte lets reset put back a peeked E, so the caller reads the
        // end-of-directory record itself; this relies on the mark support the connection promises.
        in.mark(1);
        int c = Streams.readByte(in);
        if (c == 'E') {
            in.reset();
            return null;
        }
        if (c != 'T') {
            throw new IOException(String.valueOf((char) c));
        }
        long seconds = 0;
        // The digits up to the first space form mtime in seconds: T12 0 34 0 then a newline yields
        // 12 and returns 12000. A space right after T gives 0.
        while ((c = Streams.readByte(in)) != ' ') {
            if (c < '0' || c > '9') {
                throw new IOException(String.valueOf((char) c));
            }
            seconds = seconds * 10 + (c - '0');
        }
        // The rest of the record, atime included, is skipped up to its newline.
        while (Streams.readByte(in) != '\n') {
        }
        // The acknowledgement goes out before returning, because the sender waits for it before
        // sending the next record.
        writeStatus(connection);
        return seconds * 1000;
    }

    /** Sends a fatal error record with the exception's message; failures to send are ignored. */
    protected void writeError(ScpConnection connection, Exception e) {
        // An IOException while reporting is swallowed, so it can't replace the error being
        // reported.
        try {
            OutputStream out = connection.getOutputStream();
            out.write(STATUS_FATAL);
            new FatalErrorMessageCodec().write(new FatalErrorMessage(e.getMessage()), out);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    /** Copies exactly length bytes from in to out. */
    protected void transfer(InputStream in, OutputStream out, long length, File file) throws IOException {
        byte[] buffer = new byte[8192];
        while (length > 0) {
            // Reads never ask for more than what is left, so bytes past length stay unread, since
            // they belong to the next status or record. For example, 10000 bytes take a read of up
            // to 8192, then one of up to 1808.
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
            if (n < 0) {
                // Stream end before length bytes have arrived throws EOFException.
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            length -= n;
        }
    }

    protected void close(ScpConnection connection) {
        IoUtils.closeQuietly(connection);
    }
}
