/*
 * Models transport message type 6, carrying one service name as an SSH string. The InputStream
 * paths decode and encode the name with the charset named by strings[1]. The SshReader and
 * SshWriter paths leave string conversion to those classes.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgServiceAccept extends Message {
    public static final int TYPE = 6;
    private final String serviceName;

    /**
     * Any IOException is swallowed, including the UnsupportedEncodingException the String
     * constructor throws for an unknown charset name, and produces a message with an empty service
     * name.
     */
    public static SshMsgServiceAccept readFrom(InputStream inputStream) {
        Assert.notNull(inputStream);

        try {
            String serviceName = new String(SshString.readValue(inputStream), strings[1]);
            return new SshMsgServiceAccept(serviceName);
        } catch (IOException e) {
            return new SshMsgServiceAccept("");
        }
    }

    /**
     * Same fallback as the stream overload: a read error yields an empty service name instead of
     * an exception.
     */
    public static Message readFrom(SshReader sshReader) {
        Assert.notNull(sshReader);

        try {
            String serviceName = sshReader.readString();
            return new SshMsgServiceAccept(serviceName);
        } catch (IOException e) {
            return new SshMsgServiceAccept("");
        }

    }

    public SshMsgServiceAccept(String serviceName) {
        super(TYPE);

        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        // Encodes with the same strings[1] charset entry that readFrom decodes with, so a name
        // round-trips through streams unchanged.
        SshString.writeValue(serviceName.getBytes(strings[1]), outputStream);
    }

    @Override
    public void writeTo(SshWriter sshWriter) throws IOException {
        super.writeTo(sshWriter);
        sshWriter.writeString(serviceName);
    }

    private static final String[] strings = {
            ""
                    .intern(),
            ""
                .intern()
    };

    @Override
    public String toString() {
        return strings[0] + serviceName;
    }
}
