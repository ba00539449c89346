/*
 * Holds a message whose type number is chosen by the caller and whose payload is an opaque byte
 * array. It can be written back out, or routed through accept to the dispatcher's onSshMsgUnknown.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class SshMsgUnknown extends Message implements TransportDispatchable {
    private final byte[] data;

    public SshMsgUnknown(int messageType, byte[] data) {
        super(messageType);

        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        // The bytes are written raw with no length prefix, unlike the SSH string used for the
        // ignore message's payload.
        outputStream.write(data);
    }

    @Override
    public void writeTo(SshWriter sshWriter) throws IOException {
        super.writeTo(sshWriter);
        sshWriter.write(data);
    }

    public boolean accept(TransportMessageDispatcher transportMessageDispatcher) {
        return transportMessageDispatcher.onSshMsgUnknown(this);
    }

    private static final String text = "".intern();

    @Override
    public String toString() {
        return text + type;
    }
}
