/*
 * Encodes and decodes the end-of-data message; Channel reacts to it by closing only its receiving
 * pipe.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH message 96, end of data (RFC 4254 section 5.3): uint32 recipient channel.
 */
public class SshMsgChannelEof extends Message {
    public static final int TYPE = 96;
    private final long recipientChannel;

    public static SshMsgChannelEof readFrom(InputStream in) throws IOException {
        return new SshMsgChannelEof(SshUint32.readLongFrom(in));
    }

    public SshMsgChannelEof(long recipientChannel) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // The body is only the recipient channel as a uint32, in the same position where readFrom
        // reads it.
        SshUint32.writeLongTo(recipientChannel, out);
    }
}
