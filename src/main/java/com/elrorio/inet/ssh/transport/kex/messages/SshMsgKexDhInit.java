/*
 * Holds the client's Diffie-Hellman public value e in a key exchange message of type 30, which the
 * constructor rejects when null. writeTo emits the base Message output and then e as an mpint,
 * while readFrom reads only that mpint back.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhInit extends Message {
    public static final int TYPE = 30;
    private final BigInteger e;

    /**
     * Reads only the mpint, so the caller must already have consumed whatever Message.writeTo
     * emits ahead of it.
     */
    public static SshMsgKexDhInit readFrom(InputStream in) throws IOException {
        Checks.checkNotNull(in);
        BigInteger mpint = SshMpint.readBigIntegerFrom(in);
        return new SshMsgKexDhInit(mpint);
    }

    public SshMsgKexDhInit(BigInteger e) {
        super(TYPE);
        Checks.checkNotNull(e);
        this.e = e;
    }

    public BigInteger getE() {
        return e;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshMpint.writeBigIntegerTo(e, out);
    }

    private static final String label = "".intern();

    @Override
    public String toString() {
        return (new StringBuffer()).append(label).append(e).toString();
    }

}
