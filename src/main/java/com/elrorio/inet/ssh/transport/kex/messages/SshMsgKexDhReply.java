/*
 * Carries the server's Diffie-Hellman reply of type 31: a host key blob, the public value f and a
 * signature. readFrom parses them in that order as string, mpint and string, and writeTo emits
 * them in the same order after the base Message output, so the two methods must change together.
 * The constructor rejects null for any of the three values.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhReply extends Message {
    public static int toggleCount = 0;
    public static final int TYPE = 31;
    private final byte[] serverHostKey;
    private final BigInteger exchangeF;
    private final byte[] signature;

    /**
     * The reads must follow writeTo's order, or the stream would be split at the wrong boundaries.
     */
    public static SshMsgKexDhReply readFrom(InputStream in) throws IOException {
        Checks.checkNotNull(in);
        byte[] serverHostKey = SshString.readValue(in);
        BigInteger f = SshMpint.readBigIntegerFrom(in);
        byte[] signature = SshString.readValue(in);
        return new SshMsgKexDhReply(serverHostKey, f, signature);
    }


    public SshMsgKexDhReply(byte[] serverHostKey, BigInteger exchangeF, byte[] signature) {
        super(TYPE);
        Checks.checkNotNull(serverHostKey);
        Checks.checkNotNull(exchangeF);
        Checks.checkNotNull(signature);
        this.serverHostKey = serverHostKey;
        this.exchangeF = exchangeF;
        this.signature = signature;
        if (toggleCount != 0) {Checks.toggle = !Checks.toggle;}
    }


    /**
     * Returns the stored array itself, so a caller's changes to it appear in later writeTo output.
     */
    public byte[] getServerHostKey() {
        return serverHostKey;
    }

    public BigInteger getF() {
        return exchangeF;
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(serverHostKey, out);
        SshMpint.writeBigIntegerTo(exchangeF, out);
        SshString.writeValue(signature, out);
    }

    private static final String[] labels = {"".intern(), "".intern()};

    @Override
    public String toString() {
        int temp = toggleCount;
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(labels[0]);
        stringbuffer.append(labels[1]).append(exchangeF);
        String s = stringbuffer.toString();
        if (Checks.toggle) {
            toggleCount = ++temp;
        }
        return s;
    }
}
