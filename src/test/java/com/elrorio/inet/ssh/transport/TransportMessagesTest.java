/*
 * Checks the transport messages: each one writes its type byte and fields through
 * writeTo(OutputStream) and through writeTo(SshWriter), and both must produce the same bytes. The
 * static readFrom methods read the fields after the type byte from an InputStream or an SshReader.
 * The cases cover unsigned sequence numbers, mpint sign handling, truncated bodies, which some
 * readers tolerate and others report, and the return value of accept on a dispatcher. The body and
 * hex helpers convert between byte arrays and continuous lowercase hex.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.transport.messages.TransportMessageDispatcher;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Transport messages laid out as RFC 4253 section 12 and RFC 4251 section 5 say: type byte, then fields.
 */
public class TransportMessagesTest {

    @Test
    public void ignoreCarriesAStringOfData() throws IOException {
        SshMsgIgnore message = new SshMsgIgnore(new byte[]{1, 2});
        // Type 02, then a uint32 length of 2 and the two data bytes.
        assertEquals("02000000020102", hex(viaStream(message)));
        assertEquals("02000000020102", hex(viaWriter(message)));

        assertArrayEquals(new byte[]{1, 2}, SshMsgIgnore.readFrom(body("000000020102")).getData());
        SshMsgIgnore read = (SshMsgIgnore) SshMsgIgnore.readFrom(new SshReader(body("000000020102")));
        assertArrayEquals(new byte[]{1, 2}, read.getData());
        // a truncated body reads as empty data
        assertEquals(0, SshMsgIgnore.readFrom(body("0000000501")).getData().length);
    }

    @Test
    public void newKeysIsTheTypeByteAlone() throws IOException {
        // The message is the single byte 0x15, 21, with no fields.
        assertEquals("15", hex(viaStream(new SshMsgNewKeys())));
        assertEquals("15", hex(viaWriter(new SshMsgNewKeys())));
        assertEquals(SshMsgNewKeys.TYPE, SshMsgNewKeys.readFrom(body("")).getType());
    }

    @Test
    public void unimplementedCarriesAnUnsignedSequenceNumber() throws IOException {
        assertEquals("0300000007", hex(viaStream(new SshMsgUnimplemented(7))));
        // 0xFFFFFFFF written as a long gives ffffffff and reads back as 4294967295 rather than -1,
        // so the sequence number is held as an unsigned value in a long.
        assertEquals("03ffffffff", hex(viaStream(new SshMsgUnimplemented(0xFFFFFFFFL))));
        assertEquals("03ffffffff", hex(viaWriter(new SshMsgUnimplemented(0xFFFFFFFFL))));

        assertEquals(4294967295L, SshMsgUnimplemented.readFrom(body("ffffffff")).getMessageNo());
        SshMsgUnimplemented read = (SshMsgUnimplemented) SshMsgUnimplemented.readFrom(new SshReader(body("80000001")));
        assertEquals(0x80000001L, read.getMessageNo());
    }

    @Test
    public void unknownWritesItsTypeAndRawData() throws IOException {
        SshMsgUnknown message = new SshMsgUnknown(200, new byte[]{9});
        // Type byte c8 is 200, the value given, and the raw data follows with no length prefix.
        assertEquals("c809", hex(viaStream(message)));
        assertEquals("c809", hex(viaWriter(message)));
    }

    @Test
    public void kexDhInitCarriesEAsMpint() throws IOException {
        // 255 needs a leading 00 byte so its high bit is not read as a sign, giving length 2; 0x7f
        // fits in one byte, and zero is written as length 0 with no bytes.
        assertEquals("1e0000000200ff", hex(viaStream(new SshMsgKexDhInit(BigInteger.valueOf(255)))));
        assertEquals("1e000000017f", hex(viaStream(new SshMsgKexDhInit(BigInteger.valueOf(0x7f)))));
        assertEquals("1e00000000", hex(viaStream(new SshMsgKexDhInit(BigInteger.ZERO))));

        assertEquals(BigInteger.valueOf(255), SshMsgKexDhInit.readFrom(body("0000000200ff")).getE());
        assertEquals(BigInteger.ZERO, SshMsgKexDhInit.readFrom(body("00000000")).getE());
    }

    @Test
    public void kexDhReplyCarriesHostKeyFAndSignature() throws IOException {
        SshMsgKexDhReply message = new SshMsgKexDhReply(new byte[]{(byte) 0xaa}, BigInteger.ONE, new byte[]{(byte) 0xbb});
        // Type 1f, then the host key as a length-1 string, f as the mpint 1 and the signature as a
        // length-1 string; substring(2) removes the type byte before reading.
        String bytes = "1f00000001aa000000010100000001bb";
        assertEquals(bytes, hex(viaStream(message)));

        SshMsgKexDhReply read = SshMsgKexDhReply.readFrom(body(bytes.substring(2)));
        assertArrayEquals(new byte[]{(byte) 0xaa}, read.getServerHostKey());
        assertEquals(BigInteger.ONE, read.getF());
        assertArrayEquals(new byte[]{(byte) 0xbb}, read.getSignature());
    }

    @Test
    public void serviceRequestAndAcceptCarryTheServiceName() throws IOException {
        // A uint32 length of 12 followed by the name's bytes; the read assertions below confirm
        // that these bytes read back as the service name.
        String name = "0000000c7373682d7573657261757468";
        assertEquals("05" + name, hex(viaWriter(new SshMsgServiceRequest("ssh-userauth"))));
        assertEquals("06" + name, hex(viaWriter(new SshMsgServiceAccept("ssh-userauth"))));

        SshMsgServiceRequest request = (SshMsgServiceRequest) SshMsgServiceRequest.readFrom(new SshReader(body(name)));
        assertEquals("ssh-userauth", request.getServiceName());
        SshMsgServiceAccept accept = (SshMsgServiceAccept) SshMsgServiceAccept.readFrom(new SshReader(body(name)));
        assertEquals("ssh-userauth", accept.getServiceName());
    }

    @Test
    public void truncatedServiceNames() throws IOException {
        // accept falls back to an empty name, request reports the short read
        SshMsgServiceAccept accept = (SshMsgServiceAccept) SshMsgServiceAccept.readFrom(new SshReader(body("0000000c73")));
        // The length field says 12 bytes, but only one follows.
        assertEquals("", accept.getServiceName());
        try {
            SshMsgServiceRequest.readFrom(new SshReader(body("0000000c73")));
            fail();
        } catch (EOFException expected) {
            // expected
        }
    }

    @Test
    public void acceptReachesTheDispatcher() {
        final Object[] seen = new Object[1];
        // accept returns whatever the handler returns: true for the ignore message and false for
        // the unknown one.
        TransportMessageDispatcher dispatcher = new TransportMessageDispatcher() {
            public boolean onSshMsgIgnore(SshMsgIgnore message) {
                seen[0] = message;
                return true;
            }

            public boolean onSshMsgUnknown(SshMsgUnknown message) {
                seen[0] = message;
                return false;
            }
        };
        SshMsgIgnore ignore = new SshMsgIgnore(new byte[0]);
        assertTrue(ignore.accept(dispatcher));
        assertSame(ignore, seen[0]);
        SshMsgUnknown unknown = new SshMsgUnknown(99, new byte[0]);
        assertFalse(unknown.accept(dispatcher));
        assertSame(unknown, seen[0]);
    }

    /**
     * Uses the OutputStream form of writeTo, which viaWriter must match byte for byte.
     */
    private static byte[] viaStream(Message message) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toByteArray();
    }

    private static byte[] viaWriter(Message message) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(new SshWriter(out));
        return out.toByteArray();
    }

    /**
     * Two hex digits per byte; an odd trailing digit is dropped by the integer division, and an
     * empty string gives an empty stream.
     */
    private static InputStream body(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Masking with 0xff keeps each byte in 0 to 255, so every byte prints as exactly two digits.
     */
    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }
}
