/*
 * Parses and writes the channel open failure body: readFrom consumes the four fields in wire order
 * after the type byte, and writeTo emits them in the same order, so a written message reads back
 * with equal values.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH message 92, channel open failure (RFC 4254 section 5.1): uint32 recipient channel,
 * uint32 reason code, string description, string language tag.
 */
public class SshMsgChannelOpenFailure extends Message {
    public static final int TYPE = 92;
    private final long recipientChannel;
    private final long reasonCode;
    private final String description;
    private final String language;

    public static SshMsgChannelOpenFailure readFrom(InputStream in) throws IOException {
        // Both uint32 fields come back as non-negative longs, so a reason code of 0xFFFFFFFF stays
        // 4294967295 instead of turning negative.
        long recipientChannel = SshUint32.readLongFrom(in);
        long reasonCode = SshUint32.readLongFrom(in);
        // The description is decoded as UTF-8 and the language tag as US-ASCII; writeTo encodes
        // each with the same charset, so the round trip matches.
        String description = new String(SshString.readValue(in), "UTF-8");
        String language = new String(SshString.readValue(in), "US-ASCII");
        return new SshMsgChannelOpenFailure(recipientChannel, reasonCode, description, language);
    }

    public SshMsgChannelOpenFailure(long recipientChannel, long reasonCode, String description, String language) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.reasonCode = reasonCode;
        this.description = description;
        this.language = language;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getReasonCode() {
        return reasonCode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(reasonCode, out);
        // Each string is written as a four-byte length followed by its encoded bytes, so a
        // two-character ASCII description takes six bytes.
        SshString.writeValue(description.getBytes("UTF-8"), out);
        SshString.writeValue(language.getBytes("US-ASCII"), out);
    }
}
