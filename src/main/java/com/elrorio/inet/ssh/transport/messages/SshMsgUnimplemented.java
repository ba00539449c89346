/*
 * Models transport message type 3, whose payload is one uint32 kept in messageNo. On streams it is
 * read and written through SshUint32. On the SSH reader and writer it goes through readUint32 and
 * writeUint32.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUnimplemented extends Message {
    public static final int TYPE = 3;
    /**
     * Kept as a long because a uint32 can reach 4294967295, beyond int's maximum of 2147483647.
     */
    private final long messageNo;

    public static SshMsgUnimplemented readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        long messageNo = SshUint32.readLongFrom(inputStream);
        return new SshMsgUnimplemented(messageNo);
    }

    public static Message readFrom(SshReader sshReader) throws IOException {
        Assert.notNull(sshReader);

        long messageNo = sshReader.readUint32();
        return new SshMsgUnimplemented(messageNo);
    }

    public SshMsgUnimplemented(long messageNo) {
        super(TYPE);

        // No range check is made, so a negative or wider-than-32-bit value is stored and handed to
        // the writers unchanged.
        this.messageNo = messageNo;
    }

    public long getMessageNo( ) {
        return messageNo;
    }

    @Override
    public void writeTo( OutputStream outputStream ) throws IOException {
        super.writeTo( outputStream );
        SshUint32.writeLongTo( messageNo, outputStream );
    }

    @Override
    public void writeTo( SshWriter sshWriter ) throws IOException {
        super.writeTo( sshWriter );
        sshWriter.writeUint32(messageNo);
    }

    private static final String text = "".intern();

    @Override
    public String toString( ) {
        // Appends the number in decimal after the fixed text prefix.
        return text + messageNo;
    }
}
