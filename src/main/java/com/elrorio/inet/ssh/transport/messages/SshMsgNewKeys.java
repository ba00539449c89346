/*
 * Models transport message type 21, which has no payload. Both readFrom overloads only check their
 * argument for null and return a new instance without consuming any bytes. There is no writeTo
 * override, so nothing is written after the Message part.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.InputStream;

public class SshMsgNewKeys extends Message {
    public static final int TYPE = 21;

    public static SshMsgNewKeys readFrom(InputStream inputStream) {
        Assert.notNull(inputStream);
        return new SshMsgNewKeys();
    }

    public static Message readFrom(SshReader sshReader) {
        Assert.notNull(sshReader);
        return new SshMsgNewKeys();
    }

    public SshMsgNewKeys() {
        super(TYPE);
    }

    private static final String text = "".intern();

    @Override
    public String toString() {
        return text;
    }
}
