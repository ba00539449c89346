/*
 * Encodes and decodes one chunk of channel data. Channel sends one of these per output write and
 * buffers the data of each one it receives.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH message 94, channel data (RFC 4254 section 5.2): uint32 recipient channel, string data.
 */
public class SshMsgChannelData extends Message {
    public static final int TYPE = 94;
    private final long recipientChannel;
    private final byte[] data;

    public static SshMsgChannelData readFrom(InputStream in) throws IOException {
        long recipientChannel = SshUint32.readLongFrom(in);
        // The recipient is read first because it comes before the data on the wire; the data is a
        // length-prefixed string.
        return new SshMsgChannelData(recipientChannel, SshString.readValue(in));
    }

    public SshMsgChannelData(long recipientChannel, byte[] data) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.data = data;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        // The data goes out with a uint32 length prefix, so 3 data bytes take 7 bytes on the wire
        // after the recipient.
        SshString.writeValue(data, out);
    }
}
