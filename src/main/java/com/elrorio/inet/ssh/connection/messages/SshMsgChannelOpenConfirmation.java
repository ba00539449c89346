/*
 * Encodes and decodes the confirmation of a channel open. Its sender channel is the peer's number
 * for the new channel, which SessionClient and TcpChannel use as the remote number. The dispatcher
 * queues received confirmations on the connection.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH message 91, channel open confirmation (RFC 4254 section 5.1): uint32 recipient channel,
 * uint32 sender channel, uint32 initial window size, uint32 maximum packet size, then channel type data.
 */
public class SshMsgChannelOpenConfirmation extends Message {
    public static final int TYPE = 91;
    /**
     * The recipient channel is the number this side sent in its open request, so it identifies
     * which request is being confirmed.
     */
    private final long recipientChannel;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maximumPacketSize;
    private final byte[] data;

    public static SshMsgChannelOpenConfirmation readFrom(InputStream in) throws IOException {
        long recipientChannel = SshUint32.readLongFrom(in);
        long senderChannel = SshUint32.readLongFrom(in);
        long initialWindowSize = SshUint32.readLongFrom(in);
        long maximumPacketSize = SshUint32.readLongFrom(in);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The rest of the stream becomes type data, so the stream must end with the message; an
        // empty remainder gives an empty array.
        for (int b = in.read(); b >= 0; b = in.read()) {
            data.write(b);
        }
        return new SshMsgChannelOpenConfirmation(recipientChannel, senderChannel, initialWindowSize,
                maximumPacketSize, data.toByteArray());
    }

    public SshMsgChannelOpenConfirmation(long recipientChannel, long senderChannel, long initialWindowSize,
                                         long maximumPacketSize, byte[] data) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maximumPacketSize = maximumPacketSize;
        this.data = data;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(senderChannel, out);
        SshUint32.writeLongTo(initialWindowSize, out);
        SshUint32.writeLongTo(maximumPacketSize, out);
        // Data is written as raw bytes after the four uint32 fields, which is where readFrom
        // expects it.
        out.write(data);
    }
}
