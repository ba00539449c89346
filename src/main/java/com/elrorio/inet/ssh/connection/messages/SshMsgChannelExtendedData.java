/*
 * Encodes and decodes extended channel data, keeping the data type code as a uint32 next to the
 * data; only the recipient number has a getter.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH message 95, extended channel data (RFC 4254 section 5.2): uint32 recipient channel,
 * uint32 data type code, string data.
 */
public class SshMsgChannelExtendedData extends Message {
    public static final int TYPE = 95;
    private final long recipientChannel;
    /**
     * Held as a long so any uint32 code fits without sign problems.
     */
    private final long dataType;
    private final byte[] data;

    public static SshMsgChannelExtendedData readFrom(InputStream in) throws IOException {
        long recipientChannel = SshUint32.readLongFrom(in);
        // Fields are read in wire order (recipient, type code, then length-prefixed data), and
        // writeTo writes them back in the same order.
        long dataType = SshUint32.readLongFrom(in);
        return new SshMsgChannelExtendedData(recipientChannel, dataType, SshString.readValue(in));
    }

    public SshMsgChannelExtendedData(long recipientChannel, long dataType, byte[] data) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.dataType = dataType;
        this.data = data;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(dataType, out);
        SshString.writeValue(data, out);
    }
}
