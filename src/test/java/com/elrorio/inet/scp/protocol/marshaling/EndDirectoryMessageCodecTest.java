/*
 * Tests the codec for the end-of-directory message: it writes a single newline byte, reads one
 * back without consuming more, and reports bad or missing input as two distinct kinds of
 * IOException.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.junit.Test;

public class EndDirectoryMessageCodecTest {

    private final EndDirectoryMessageCodec codec = new EndDirectoryMessageCodec();

    @Test
    public void writesAndReadsTheEndOfDirectoryRecord() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.write(new EndDirectoryMessage(), out);
        assertArrayEquals(new byte[] {'\n'}, out.toByteArray());

        // The codec must stop after its one byte, so the byte after it must still be readable;
        // otherwise the next message on the stream would lose its first byte.
        ByteArrayInputStream in = new ByteArrayInputStream(new byte[] {'\n', 'C'});
        assertTrue(codec.read(in) instanceof EndDirectoryMessage);
        assertEquals("reads one byte only", 'C', in.read());
    }

    @Test
    public void badInputGivesIOException() {
        try {
            codec.read(new ByteArrayInputStream(new byte[] {'x'}));
            fail("not an end-of-line byte");
        } catch (IOException expected) {
            // The exact class is checked: bad data gives a plain IOException, unlike end of input
            // below.
            assertEquals(IOException.class, expected.getClass());
        }
        try {
            // An empty stream must give EOFException; the IOException catch after it fails the
            // test for any other kind.
            codec.read(new ByteArrayInputStream(new byte[0]));
            fail("empty stream");
        } catch (EOFException expected) {
        } catch (IOException e) {
            fail(e.toString());
        }
    }
}
