/*
 * Encodes and decodes a channel open request. The fixed fields are read and written in wire order;
 * whatever follows them belongs to the channel type and is kept as raw bytes, so PortHandler and
 * TcpChannel build that part themselves. The dispatcher routes received requests to Connection's
 * channel request handling.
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
 * SSH message 90, channel open (RFC 4254 section 5.1): string channel type, uint32 sender channel,
 * uint32 initial window size, uint32 maximum packet size, then the channel type's own data.
 */
public class SshMsgChannelOpen extends Message {
    public static final int TYPE = 90;
    private final String channelType;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maximumPacketSize;
    private final byte[] data;

    public static SshMsgChannelOpen readFrom(InputStream in) throws IOException {
        // The channel type is decoded as US-ASCII, the same encoding writeTo uses.
        String channelType = new String(SshString.readValue(in), "US-ASCII");
        long senderChannel = SshUint32.readLongFrom(in);
        long initialWindowSize = SshUint32.readLongFrom(in);
        long maximumPacketSize = SshUint32.readLongFrom(in);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Every byte up to end of stream is taken as type data, so the stream must end where the
        // message ends. For a "session" open nothing follows and data is empty.
        for (int b = in.read(); b >= 0; b = in.read()) {
            data.write(b);
        }
        return new SshMsgChannelOpen(channelType, senderChannel, initialWindowSize, maximumPacketSize,
                data.toByteArray());
    }

    public SshMsgChannelOpen(String channelType, long senderChannel, long initialWindowSize,
                             long maximumPacketSize, byte[] data) {
        super(TYPE);
        this.channelType = channelType;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maximumPacketSize = maximumPacketSize;
        this.data = data;
    }

    public String getChannelType() {
        return channelType;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(channelType.getBytes("US-ASCII"), out);
        SshUint32.writeLongTo(senderChannel, out);
        SshUint32.writeLongTo(initialWindowSize, out);
        SshUint32.writeLongTo(maximumPacketSize, out);
        // Type data is written raw, without a length prefix, because its layout belongs to the
        // channel type.
        out.write(data);
    }
}
