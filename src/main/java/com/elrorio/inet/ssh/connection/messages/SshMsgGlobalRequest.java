/*
 * Parses and writes a global request: the name and want-reply flag are decoded, and the bytes that
 * follow are kept raw, so request-specific data passes through without being interpreted.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH message 80, global request (RFC 4254 section 4): string request name, boolean want reply,
 * then the request's own data.
 */
public class SshMsgGlobalRequest extends Message {
    public static final int TYPE = 80;
    private final String name;
    private final boolean wantReply;
    private final byte[] data;

    public static SshMsgGlobalRequest readFrom(InputStream in) throws IOException {
        // The name is decoded as US-ASCII, and writeTo encodes it the same way.
        String name = new String(SshString.readValue(in), "US-ASCII");
        // A nonzero byte means true; end of stream reads as false.
        boolean wantReply = in.read() > 0;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Copies bytes until end of stream, so the stream passed in must end with this message's
        // payload, or any later bytes would be taken in as data.
        for (int b = in.read(); b >= 0; b = in.read()) {
            data.write(b);
        }
        return new SshMsgGlobalRequest(name, wantReply, data.toByteArray());
    }

    public SshMsgGlobalRequest(String name, boolean wantReply, byte[] data) {
        super(TYPE);
        this.name = name;
        this.wantReply = wantReply;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public boolean wantReply() {
        return wantReply;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(name.getBytes("US-ASCII"), out);
        out.write(wantReply ? 1 : 0);
        out.write(data);
    }
}
