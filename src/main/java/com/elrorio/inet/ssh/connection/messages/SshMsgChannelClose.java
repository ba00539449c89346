/*
 * Encodes and decodes the close message for one channel. readFrom reads only the recipient number,
 * so the stream must already be past the message type.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH message 97, channel close (RFC 4254 section 5.3): uint32 recipient channel.
 */
public class SshMsgChannelClose extends Message {
    public static final int TYPE = 97;
    private final long recipientChannel;

    public static SshMsgChannelClose readFrom(InputStream in) throws IOException {
        return new SshMsgChannelClose(SshUint32.readLongFrom(in));
    }

    public SshMsgChannelClose(long recipientChannel) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // After the type written by Message comes the recipient channel as a uint32, which matches
        // what readFrom reads.
        SshUint32.writeLongTo(recipientChannel, out);
    }
}
