/*
 * Encodes and decodes the failure reply to a channel request; the dispatcher forwards it to the
 * channel named by its recipient number.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH message 100, channel request failure (RFC 4254 section 5.4): uint32 recipient channel.
 */
public class SshMsgChannelFailure extends Message {
    public static final int TYPE = 100;
    private final long recipientChannel;

    public static SshMsgChannelFailure readFrom(InputStream in) throws IOException {
        return new SshMsgChannelFailure(SshUint32.readLongFrom(in));
    }

    public SshMsgChannelFailure(long recipientChannel) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // Only the recipient channel follows the type, mirroring readFrom.
        SshUint32.writeLongTo(recipientChannel, out);
    }
}
