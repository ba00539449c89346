/*
 * Models transport message type 5, carrying one service name as an SSH string, with the same
 * layout as the service-accept message. Unlike that class, both readFrom overloads let read and
 * decoding errors reach the caller rather than substituting an empty name.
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

public class SshMsgServiceRequest extends Message {
    public static final int TYPE = 5;
    private final String serviceName;

    public static SshMsgServiceRequest readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        // The raw bytes are decoded with the charset named by strings[1], the same entry
        // writeTo(OutputStream) encodes with.
        String serviceName = new String(SshString.readValue(inputStream), strings[1]);
        return new SshMsgServiceRequest(serviceName);
    }

    public static Message readFrom(SshReader sshReader) throws IOException {
        Assert.notNull(sshReader);

        String serviceName = sshReader.readString();
        return new SshMsgServiceRequest(serviceName);
    }

    public SshMsgServiceRequest(String serviceName) {
        super(TYPE);

        // Null is rejected, so getServiceName and toString never see null; an empty name is still
        // accepted.
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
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
