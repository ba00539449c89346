/*
 * Checks the SSH type codecs SshMpint, SshString, SshByte, SshUint32 and SshUint64 against fixed
 * byte vectors, reading each value back where a reader exists, and checks the errors for truncated
 * input and an unusable charset name. The hex helper splits on single spaces, so vectors must use
 * exactly one space between bytes.
 */
package com.elrorio.inet.ssh.types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import org.junit.Test;

/** RFC 4251 section 5 encodings. */
public class SshTypesTest {

    private static byte[] hex(String s) {
        String[] parts = s.split(" ");
        byte[] b = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            b[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return b;
    }

    private static ByteArrayInputStream in(String s) {
        return new ByteArrayInputStream(hex(s));
    }

    @Test
    public void mpintVectors() throws IOException {
        // Values are signed hex. 0x80 gets a leading 00; -0x1234 is 0x10000 - 0x1234 = ed cc;
        // -0xdeadbeef is 0x100000000 - 0xdeadbeef = 21 52 41 11, with an ff sign byte in front,
        // giving five bytes.
        String[][] vectors = {
            {"0", "00 00 00 00"},
            {"9a378f9b2e332a7", "00 00 00 08 09 a3 78 f9 b2 e3 32 a7"},
            {"80", "00 00 00 02 00 80"},
            {"-1234", "00 00 00 02 ed cc"},
            {"-deadbeef", "00 00 00 05 ff 21 52 41 11"},
        };
        for (String[] v : vectors) {
            BigInteger value = new BigInteger(v[0], 16);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            SshMpint.writeBigIntegerTo(value, out);
            assertArrayEquals(v[0], hex(v[1]), out.toByteArray());
            assertEquals(value, SshMpint.readBigIntegerFrom(in(v[1])));
        }
    }

    @Test
    public void stringUintAndByte() throws IOException {
        String testing = "00 00 00 07 74 65 73 74 69 6e 67";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshString.writeValue("testing", "UTF-8", out);
        // Only the low bits fit: 0x1fe becomes fe, and 0x1ffffffff becomes ff ff ff ff because bit
        // 32 is dropped; the negative int 0x80000001 is written as 80 00 00 01.
        SshByte.writeIntTo(0x1fe, out);
        SshUint32.writeLongTo(0x1ffffffffL, out);
        SshUint32.writeIntTo(0x80000001, out);
        SshUint64.writeLongTo(0x0102030405060708L, out);
        assertArrayEquals(hex(testing + " fe ff ff ff ff 80 00 00 01 01 02 03 04 05 06 07 08"), out.toByteArray());

        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals("testing", SshString.readValue(in, "UTF-8"));
        assertEquals(0xfe, in.read());
        // readLongFrom returns the uint32 as a non-negative long, while readIntFrom returns the
        // same bit pattern as a possibly negative int.
        assertEquals(0xffffffffL, SshUint32.readLongFrom(in));
        assertEquals(0x80000001, SshUint32.readIntFrom(in));
        assertEquals(0x0102030405060708L, SshUint64.readLongFrom(in));
        assertArrayEquals(new byte[0], SshString.readValue(in("00 00 00 00")));
        // A long has no unsigned form, so a uint64 with all bits set reads as -1.
        assertEquals(-1L, SshUint64.readLongFrom(in("ff ff ff ff ff ff ff ff")));
    }

    @Test
    public void shortInputAndUnknownCharset() throws IOException {
        // The first input ends inside the length field; the second declares 7 bytes but supplies
        // only 2.
        String[] shortInputs = {"00 00 00", "00 00 00 07 74 65"};
        for (String s : shortInputs) {
            try {
                SshString.readValue(in(s));
                fail(s);
            } catch (EOFException expected) {
                // truncated length or body
            }
        }
        try {
            SshString.readValue(in("00 00 00 01 41"), "");
            fail();
        } catch (java.io.UnsupportedEncodingException expected) {
            // no fallback charset
        }
    }
}
