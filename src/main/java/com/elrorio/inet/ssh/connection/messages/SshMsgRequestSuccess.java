/*
 * Carries a global request success reply whose body stays as raw bytes: readFrom copies everything
 * left in the stream, and writeTo writes it back unchanged after the type byte.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH message 81, global request success (RFC 4254 section 4): the response's own data.
 */
public class SshMsgRequestSuccess extends Message {
    public static final int TYPE = 81;
    private final byte[] data;

    public static SshMsgRequestSuccess readFrom(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // An empty remainder gives an empty array, so a reply without data round-trips as just the
        // type byte.
        for (int b = in.read(); b >= 0; b = in.read()) {
            data.write(b);
        }
        return new SshMsgRequestSuccess(data.toByteArray());
    }

    public SshMsgRequestSuccess(byte[] data) {
        super(TYPE);
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        out.write(data);
    }
}
