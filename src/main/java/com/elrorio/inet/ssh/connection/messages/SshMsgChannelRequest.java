/*
 * Parses and writes a channel request: the fixed fields are decoded, and every remaining byte of
 * the stream is kept as opaque request-specific data, which writeTo appends unchanged after the
 * fixed fields.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH message 98, channel request (RFC 4254 section 5.4): uint32 recipient channel, string request type,
 * boolean want reply, then the request's own data.
 */
public class SshMsgChannelRequest extends Message {
    public static final int TYPE = 98;
    private final long recipientChannel;
    private final String requestType;
    private final boolean wantReply;
    private final byte[] data;

    public static SshMsgChannelRequest readFrom(InputStream in) throws IOException {
        long recipientChannel = SshUint32.readLongFrom(in);
        String requestType = new String(SshString.readValue(in), "US-ASCII");
        // Any nonzero byte counts as true; end of stream gives -1 and so false.
        boolean wantReply = in.read() > 0;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Reads to end of stream, so the caller must pass a stream that ends where the payload
        // ends, as Transport's receiveMessage does; an empty remainder yields an empty array.
        for (int b = in.read(); b >= 0; b = in.read()) {
            data.write(b);
        }
        return new SshMsgChannelRequest(recipientChannel, requestType, wantReply, data.toByteArray());
    }

    public SshMsgChannelRequest(long recipientChannel, String requestType, boolean wantReply, byte[] data) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.requestType = requestType;
        this.wantReply = wantReply;
        this.data = data;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshString.writeValue(requestType.getBytes("US-ASCII"), out);
        // The flag always goes out as exactly 0 or 1.
        out.write(wantReply ? 1 : 0);
        out.write(data);
    }
}
