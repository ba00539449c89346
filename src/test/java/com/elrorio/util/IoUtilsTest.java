/*
 * Exercises IoUtils against in-memory streams and readers, files from the TemporaryFolder rule,
 * and a loopback HttpServer. A test that needs HTTP calls serve, which stores the server in a
 * field. stopServer then shuts it down after each test, so no server outlives its test. Expected
 * bytes come from data, or from bytes for delimiter tests, and results are compared as whole
 * arrays.
 */
package com.elrorio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IoUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stays null in tests that never call serve, which is why stopServer checks for null.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static byte[] bytes(String s) throws IOException {
        // ISO-8859-1 maps each char to exactly one byte, so the expected arrays line up with the
        // characters of the literal.
        return s.getBytes("ISO-8859-1");
    }

    private static byte[] data(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // Consecutive bytes always differ and the pattern repeats only every 256 bytes, so a
            // dropped or duplicated byte changes the array.
            b[i] = (byte) (i * 31 + 7);
        }
        return b;
    }

    @Test
    public void streamAndFileHelpers() throws IOException {
        byte[] content = data(5000);
        File a = IoUtils.writeFile(content, tmp.newFile());
        assertArrayEquals(content, IoUtils.readFileBytes(a));

        File b = tmp.newFile();
        assertEquals(5000, IoUtils.copyFile(a, b));
        assertArrayEquals(content, IoUtils.readFileBytes(IoUtils.transferFile(b, tmp.newFile())));
        assertEquals(5000, IoUtils.copyToFile(new ByteArrayInputStream(content), b, 7));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(5000, IoUtils.copyFileTo(b, out));
        assertArrayEquals(content, out.toByteArray());
        out.reset();
        // writeFile returns the file it wrote, so the stream's contents can be piped straight back
        // out.
        IoUtils.pipeFile(IoUtils.writeFile(new ByteArrayInputStream(content), b), out);
        assertArrayEquals(content, out.toByteArray());

        File text = tmp.newFile();
        // In UTF-8, ü and ß each take two bytes, so these 10 characters become 12 bytes, as the
        // length check below expects.
        IoUtils.writeString("gr\u00fc\u00dfe\nzwei", text, "UTF-8");
        assertEquals("gr\u00fc\u00dfe\nzwei", IoUtils.readFileText(text, "UTF-8"));
        assertEquals(12, IoUtils.readFileBytes(text).length);
        assertEquals("abc", IoUtils.readAll(new StringReader("abc")));

        InputStream in = new ByteArrayInputStream(new byte[] {(byte) 0xFE, 1, 2});
        // 0xFE must come back as 254 rather than the signed byte value -2.
        assertEquals(0xFE, IoUtils.readUnsignedByte(in));
        byte[] two = new byte[3];
        try {
            // Only two bytes remain after the first read, so filling a three-byte array must fail
            // with EOFException rather than returning short.
            IoUtils.readFully(two, in);
            fail();
        } catch (EOFException expected) {
            // only two bytes were left
        }
        try {
            IoUtils.readUnsignedByte(in);
            fail();
        } catch (EOFException expected) {
            // end of stream
        }
    }

    @Test
    public void readUntilFindsDelimiterAfterBrokenPartialMatch() throws IOException {
        byte[] crlf = bytes("\r\n");
        InputStream in = new ByteArrayInputStream(bytes("ab\r\r\ndef"));
        // In "ab\r\r\n", the first '\r' starts a partial match that the second '\r' breaks. That
        // second '\r' must then be tried as a new delimiter start, which yields "ab\r". The
        // delimiter is consumed but left out of the result.
        assertArrayEquals(bytes("ab\r"), IoUtils.readUntilBytes(in, crlf, false));
        // With failIfEOF false, the trailing "def" is returned at end of stream without a
        // delimiter, and the next call returns null.
        assertArrayEquals(bytes("def"), IoUtils.readUntilBytes(in, crlf, false));
        assertNull(IoUtils.readUntilBytes(in, crlf, false));

        // overlapping delimiter; failIfEOF keeps the delimiter
        in = new ByteArrayInputStream(bytes("xaaabz"));
        // After "xaa" matches "aa", a third 'a' breaks the match, but its last "aa" must still
        // count towards "aab". The result stops right after the delimiter, leaving "z" unread.
        assertArrayEquals(bytes("xaaab"), IoUtils.readUntilBytes(in, bytes("aab"), true));

        GrowableByteBuffer target = new GrowableByteBuffer(1);
        in = new ByteArrayInputStream(bytes("0123456789"));
        // No "x" occurs, so the limit of 4 ends the read after "0123". The one-byte buffer must
        // grow to hold those bytes.
        assertEquals(4, IoUtils.readUntil(in, target, bytes("x"), false, 4));
        assertArrayEquals(bytes("0123"), target.toByteArray());

        StringBuffer sb = new StringBuffer();
        StringReader reader = new StringReader("ab\r\r\ndef");
        // The return value counts the characters appended, here 3, with the delimiter left out as
        // in the byte version.
        assertEquals(3, IoUtils.readUntil(reader, sb, "\r\n", false));
        assertEquals("ab\r", sb.toString());
        sb.setLength(0);
        // With failIfEOF true, the delimiter is appended and counted, so the count is 5.
        assertEquals(5, IoUtils.readUntil(new StringReader("xaaabz"), sb, "aab", true));
        assertEquals("xaaab", sb.toString());
        // An empty reader yields -1.
        assertEquals(-1, IoUtils.readUntil(new StringReader(""), sb, "aab", true));
    }

    @Test
    public void appendFromStreamGrowsBuffer() throws IOException {
        byte[] content = data(300);
        InputStream in = new ByteArrayInputStream(content);
        GrowableByteBuffer buffer = new GrowableByteBuffer(4);
        // The three appends total 3 + 100 + 197 = 300 bytes, so the four-byte buffer must grow
        // several times and keep the order of the appends.
        IoUtils.appendFromStream(buffer, 3, in);
        IoUtils.appendFromStream(buffer, 100, in);
        IoUtils.appendFromStream(buffer, 197, in);
        assertArrayEquals(content, buffer.toByteArray());
        try {
            // The stream is empty, so asking for even one more byte must throw EOFException.
            IoUtils.appendFromStream(buffer, 1, in);
            fail();
        } catch (EOFException expected) {
            // stream exhausted
        }
    }

    private URL serve(final int status, final byte[] body, final ByteArrayOutputStream received) throws IOException {
        // Port 0 lets the system choose a free port, which the URL below reads back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/f", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // When a sink is given, it records the method, a space, and the raw request body,
                // so uploads can be checked byte for byte.
                if (received != null) {
                    received.write(ex.getRequestMethod().getBytes("US-ASCII"));
                    received.write(' ');
                    IoUtils.copy(ex.getRequestBody(), received);
                }
                // For HttpServer, a length of -1 means no body is sent, while 0 would mean a
                // chunked body.
                ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        return new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/f");
    }

    @Test
    public void downloadFileFromFileAndHttpUrls() throws IOException {
        byte[] content = data(70000);
        File source = IoUtils.writeFile(content, tmp.newFile());
        File target = tmp.newFile();
        // A file: URL and an http: URL must both download the full 70000 bytes and report that
        // count.
        assertEquals(70000, IoUtils.downloadFile(source.toURI().toURL(), target));
        assertArrayEquals(content, IoUtils.readFileBytes(target));

        assertEquals(70000, IoUtils.downloadFile(serve(200, content, null), target));
        assertArrayEquals(content, IoUtils.readFileBytes(target));
    }

    @Test
    public void uploadFilePostsFileBody() throws IOException {
        byte[] content = data(70000);
        File source = IoUtils.writeFile(content, tmp.newFile());
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        assertEquals(70000, IoUtils.uploadFile(source, serve(200, new byte[0], received)));
        byte[] got = received.toByteArray();
        // The first five bytes must be "POST ", and everything after them must equal the file
        // contents exactly.
        assertEquals("POST ", new String(got, 0, 5, "US-ASCII"));
        assertArrayEquals(content, Arrays.copyOfRange(got, 5, got.length));
    }

    @Test(expected = IOException.class)
    public void uploadFileFailsOnServerError() throws IOException {
        File source = IoUtils.writeFile(data(10), tmp.newFile());
        // A 500 status must surface as an IOException even though the request body was sent.
        IoUtils.uploadFile(source, serve(500, new byte[0], null));
    }
}
