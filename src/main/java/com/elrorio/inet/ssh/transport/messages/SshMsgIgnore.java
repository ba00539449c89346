/*
 * Models transport message type 2, whose payload is one SSH string of opaque bytes. Instances come
 * from either readFrom overload or the constructor. Either writeTo overload serializes them.
 * accept routes them to a TransportMessageDispatcher by calling back onSshMsgIgnore.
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

public class SshMsgIgnore extends Message implements TransportDispatchable {
    public static final int TYPE = 2;
    private final byte[] data;

    /**
     * Any Exception thrown while reading is swallowed, not just IOException, and yields a message
     * with a zero-length payload.
     */
    public static SshMsgIgnore readFrom(InputStream inputStream) {
        try {
            byte[] data = SshString.readValue(inputStream);
            return new SshMsgIgnore(data);
        } catch (Exception e) {
            // unreadable payload is treated as empty
            return new SshMsgIgnore(new byte[0]);
        }
    }

    /**
     * Unlike the InputStream overload, read errors here propagate to the caller.
     */
    public static Message readFrom(SshReader sshReader) throws IOException {
        Assert.notNull(sshReader);

        byte[] data = sshReader.readStringAsByteArray();
        return new SshMsgIgnore(data);
    }

    public SshMsgIgnore(byte[] data) {
        super(TYPE);

        Assert.notNull(data);
        // The array reference is stored as given and getData returns that same array, so later
        // changes to the caller's array show up in this message.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        SshString.writeValue(data, outputStream);
    }

    @Override
    public void writeTo(SshWriter sshWriter) throws IOException {
        super.writeTo(sshWriter);
        sshWriter.writeString(data);
    }

    public boolean accept(TransportMessageDispatcher transportMessageDispatcher) {
        return transportMessageDispatcher.onSshMsgIgnore(this);
    }


    private static final String text = "".intern();

    @Override
    public String toString() {
        return text;
    }
}
