/*
 * Reads and writes the window adjust body: recipient channel, then bytes to add, both four-byte
 * unsigned values in that fixed order.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH message 93, window adjust (RFC 4254 section 5.2): uint32 recipient channel, uint32 bytes to add.
 */
public class SshMsgChannelWindowAdjust extends Message {
    public static final int TYPE = 93;
    private final long recipientChannel;
    private final long bytesToAdd;

    public static SshMsgChannelWindowAdjust readFrom(InputStream in) throws IOException {
        // The channel is read into a local first, so the two uint32 reads happen in wire order
        // before the constructor runs.
        long recipientChannel = SshUint32.readLongFrom(in);
        return new SshMsgChannelWindowAdjust(recipientChannel, SshUint32.readLongFrom(in));
    }

    public SshMsgChannelWindowAdjust(long recipientChannel, long bytesToAdd) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.bytesToAdd = bytesToAdd;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        // Mirrors readFrom: adding 32768 bytes to channel 0 writes 00 00 00 00 00 00 80 00 after
        // the type byte.
        SshUint32.writeLongTo(bytesToAdd, out);
    }
}
