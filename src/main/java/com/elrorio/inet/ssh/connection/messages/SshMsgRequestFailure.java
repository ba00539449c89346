/*
 * Builds the global request failure message, which has no body: readFrom ignores its stream, and
 * the inherited writeTo emits only the type byte.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;

import java.io.InputStream;

/**
 * SSH message 82, global request failure (RFC 4254 section 4): no fields.
 */
public class SshMsgRequestFailure extends Message {
    public static final int TYPE = 82;

    public static SshMsgRequestFailure readFrom(InputStream in) {
        return new SshMsgRequestFailure();
    }

    public SshMsgRequestFailure() {
        super(TYPE);
    }
}
