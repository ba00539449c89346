/*
 * Converts BigInteger values to and from mpint strings through SshString; 128 is written as length
 * 2 then 00 80, where the leading zero keeps it positive.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * SSH mpint (RFC 4251 section 5): a string holding the minimal two's complement,
 * most significant byte first; zero has length 0.
 */
public final class SshMpint {

    private SshMpint() {
    }

    public static BigInteger readBigIntegerFrom(InputStream in) throws IOException {
        byte[] value = SshString.readValue(in);
        // Zero is special-cased both ways: an empty array would make the BigInteger constructor
        // throw, and toByteArray of zero gives one byte instead of none.
        return value.length == 0 ? BigInteger.ZERO : new BigInteger(value);
    }

    public static void writeBigIntegerTo(BigInteger value, OutputStream out) throws IOException {
        SshString.writeValue(value.signum() == 0 ? new byte[0] : value.toByteArray(), out);
    }
}
