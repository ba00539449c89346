/*
 * Bridges one SSH channel to Java streams. The dispatcher calls receive with the peer's messages;
 * received data is pushed into a pipe that the application reads, and each write to the output
 * stream becomes a data message sent through the connection. Close is shared by both directions
 * and runs its teardown at most once.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * A channel of a connection (RFC 4254 section 5): received data is read from the input stream,
 * each write to the output stream is sent as one data message.
 */
public abstract class Channel {
    /**
     * The pipe buffer has this size, so up to 65536 received bytes can wait unread before
     * received.write blocks.
     */
    protected static final int WINDOW_SIZE = 65536;
    protected static final int MAXIMUM_PACKET_SIZE = 32768;

    private final Connection connection;
    private final long localNo;
    private final long remoteNo;
    private final PipedInputStream input;
    private final PipedOutputStream received;
    private final OutputStream output;
    /**
     * Guarded by the object's lock in close; it is set once and never cleared.
     */
    private boolean closed;

    protected Channel(Connection connection, long localNo, long remoteNo) throws IOException {
        this.connection = connection;
        this.localNo = localNo;
        this.remoteNo = remoteNo;
        input = new PipedInputStream(WINDOW_SIZE);
        received = new PipedOutputStream(input);
        output = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] data, int off, int len) throws IOException {
                // The range is copied so the message keeps its own bytes even if the caller reuses
                // its buffer. Every call sends exactly one data message, so write(int) sends a
                // one-byte message.
                byte[] chunk = new byte[len];
                System.arraycopy(data, off, chunk, 0, len);
                Channel.this.connection.sendMessage(new SshMsgChannelData(Channel.this.remoteNo, chunk));
            }
        };
    }

    public long getLocalNo() {
        return localNo;
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void receive(Message message) {
        try {
            if (message instanceof SshMsgChannelData) {
                byte[] data = ((SshMsgChannelData) message).getData();
                // Data is pushed into the pipe first and a window adjust of the same length is
                // sent afterwards. For example, 1000 bytes received gives an adjust of 1000 once
                // the bytes are buffered, not once they are read.
                received.write(data);
                connection.sendMessage(new SshMsgChannelWindowAdjust(remoteNo, data.length));
            } else if (message instanceof SshMsgChannelEof) {
                // Closing the writing end lets readers drain what is buffered and then see end of
                // stream; the channel itself stays open.
                received.close();
            } else if (message instanceof SshMsgChannelClose) {
                close();
            }
        } catch (IOException e) {
            // Any failure while buffering data or sending the adjust closes the whole channel.
            close();
        }
    }

    public void close() {
        // Only the first caller gets past this check, so the close message, the pipe close and the
        // removal happen once even if a close from the peer and a local close race.
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        try {
            connection.sendMessage(new SshMsgChannelClose(remoteNo));
        } catch (IOException e) {
            // the connection is gone: nothing to tell the peer
        }
        IoUtils.closeQuietly(received);
        connection.removeChannel(this);
    }
}
