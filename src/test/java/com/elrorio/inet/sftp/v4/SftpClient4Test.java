/*
 * Runs SftpClient4 against a real SFTP server process that is started per test in a fresh
 * temporary folder, with the client reading the process's stdout and writing its stdin through
 * StreamConnection. startServer and stopServer bracket every test, including the canned-reply one,
 * so the server binary must be present for all of them. fileOperations checks requests against
 * their effect on disk, and serverErrorsAndRejectedArguments checks that server status codes
 * surface as SftpException while some arguments are rejected locally. framingAndReplyChecks feeds
 * a client length-framed replies from a byte array and inspects the bytes it sends.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.util.connection.Connection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * SftpClient4 against Debian's gesftpserver (SFTP v3-v6 on stdin/stdout), run in a temporary folder,
 * and against canned replies for the client's own error rules.
 */
public class SftpClient4Test {
    /**
     * If this path is not executable, the assertTrue in startServer fails every test in the class.
     */
    private static final String SERVER = "/usr/libexec/gesftpserver";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Process process;
    private SftpClient4 client;

    @Before
    public void startServer() throws IOException {
        assertTrue("Debian package gesftpserver is needed", new File(SERVER).canExecute());
        // The working directory is the temporary root, so relative paths such as d1 land where the
        // File checks look; inheriting stderr means no unread error pipe can fill up and stall the
        // server.
        process = new ProcessBuilder(SERVER).directory(folder.getRoot())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The constructor performs the version exchange over these streams, so the server must
        // already be running.
        client = new SftpClient4(new StreamConnection(process.getInputStream(), process.getOutputStream()),
                new SftpConfiguration());
    }

    @After
    public void stopServer() throws Exception {
        // Closing the server's input gives it end of stream; waitFor then blocks until the process
        // has exited.
        process.getOutputStream().close();
        process.waitFor();
    }

    /**
     * A v4 attribute block with only permissions set, as used by mkdir, open and the set calls.
     */
    private static SftpFileAttributes2 permissions(int permissions) {
        SftpFileAttributes2 attrs = new SftpFileAttributes2();
        attrs.setPermissions(permissions);
        return attrs;
    }

    /**
     * Masking with 07777 drops bits the server reports above the permission bits, such as those in
     * 0100644, and octal strings make a failure read as 644 rather than 420.
     */
    private static void assertFile(int type, int permissions, SftpFileAttributes attrs) {
        assertEquals(type, ((SftpFileAttributes2) attrs).getFileType());
        assertEquals(Integer.toOctalString(permissions), Integer.toOctalString(attrs.getPermissions() & 07777));
    }

    /**
     * Each path-based change is read back through the handle and each handle-based change through
     * the path, so both request forms are checked against each other; file type 2 is expected for
     * the directory, 1 for the regular file and 3 for the link under lstat.
     */
    @Test
    public void fileOperations() throws Exception {
        // the constructor has negotiated version 4
        client.mkdir("d1", permissions(0700));
        assertFile(2, 0700, client.stat("d1"));
        assertTrue(new File(folder.getRoot(), "d1").isDirectory());

        byte[] handle = client.open("d1/f.txt",
                new JFileOpenFlags(JFileOpenFlags.WRITE | JFileOpenFlags.CREATE | JFileOpenFlags.TRUNCATE),
                null, permissions(0644));
        assertNotNull(handle);
        SftpFileAttributes attrs = client.fstat(handle);
        assertFile(1, 0644, attrs);
        assertEquals(0, attrs.getSize());
        assertTrue(((SftpFileAttributes2) attrs).getOwner().length() > 0);

        client.setFstat(handle, permissions(0600));
        assertFile(1, 0600, client.stat("d1/f.txt"));
        client.setStat("d1/f.txt", permissions(0640));
        assertFile(1, 0640, client.fstat(handle));
        SftpFileAttributes times = new SftpFileAttributes2();
        times.setTimes(1200000000, 1222222222); // the v3 call sets the v4 times
        client.setStat("d1/f.txt", times);
        SftpFileAttributes stat = client.stat("d1/f.txt");
        assertEquals(1200000000, stat.getAtime());
        assertEquals(1222222222, stat.getMtime());

        // The link is made locally with a relative target, resolved from the temporary root where
        // the link lives, so stat follows it to d1/f.txt while lstat does not.
        Files.createSymbolicLink(folder.getRoot().toPath().resolve("link"), Paths.get("d1/f.txt"));
        assertEquals(3, ((SftpFileAttributes2) client.lstat("link")).getFileType());
        assertFile(1, 0640, client.stat("link"));

        JFile dir = client.getFile("d1");
        assertEquals("d1", dir.getPath());
        assertEquals("d1/f.txt", client.getFile(dir, "f.txt").getPath());
        assertEquals("d1/f.txt", client.getFile(dir, "f.txt", attrs).getPath());
        // Joining a name onto the root gives /f.txt, with no doubled slash.
        assertEquals("/f.txt", client.getFile(client.getFile("/"), "f.txt").getPath());
    }

    /**
     * Unlike Runnable, this interface lets a lambda throw IOException.
     */
    private interface SftpRequest {
        void run() throws IOException;
    }

    /**
     * Returns only SftpException or IllegalArgumentException; any other IOException propagates and
     * fails the test, and a normal return throws AssertionError.
     */
    private static Exception thrown(SftpRequest request) throws IOException {
        try {
            request.run();
        } catch (SftpException e) {
            return e;
        } catch (IllegalArgumentException e) {
            return e;
        }
        throw new AssertionError("nothing thrown");
    }

    /**
     * An IllegalArgumentException would fail here with ClassCastException, so use this only where
     * a server or client status code is expected.
     */
    private static void assertCode(int code, SftpRequest request) throws IOException {
        assertEquals(code, ((SftpException) thrown(request)).getCode());
    }

    @Test
    public void serverErrorsAndRejectedArguments() throws Exception {
        SftpException missing = (SftpException) thrown(() -> client.stat("nope"));
        assertEquals(2, missing.getCode()); // no such file, with the server's message
        assertTrue(missing.getMessage().length() > 0);
        client.mkdir("d1", permissions(0700));
        assertCode(11, () -> client.mkdir("d1", permissions(0700))); // file already exists
        // the connection still works after errors
        assertEquals(2, ((SftpFileAttributes2) client.stat("d1")).getFileType());

        // version 3 attributes and foreign parents are refused before anything is sent
        SftpFileAttributes v3 = new SftpFileAttributes();
        // A JFile made by a lambda rather than by this client; its only abstract method returns
        // d1.
        JFile foreign = () -> "d1";
        // Each of these passes either that foreign parent or plain v3 SftpFileAttributes where a
        // v4 block is required.
        SftpRequest[] refused = {
            () -> client.getFile(foreign, "x"),
            () -> client.getFile(client.getFile("d1"), "x", v3),
            () -> client.setStat("d1", v3),
            () -> client.mkdir("d2", v3),
        };
        for (int i = 0; i < refused.length; i++) {
            assertTrue("case " + i, thrown(refused[i]) instanceof IllegalArgumentException);
        }
        // Confirms on disk that the refused mkdir did not create d2.
        assertFalse(new File(folder.getRoot(), "d2").exists());
    }

    // ---- canned replies: framing and the client's own checks

    private static void frame(SftpPacket packet, OutputStream out) throws IOException {
        // The body is buffered first so its size is known before the uint32 length prefix is
        // written.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        packet.writeTo(body, "UTF-8");
        SshUint32.writeIntTo(body.size(), out);
        body.writeTo(out);
    }

    /**
     * The version reply comes first because the constructor reads it; the optional reply answers
     * exactly one request, and with none the stream ends after the version.
     */
    private static SftpClient4 cannedClient(int version, SftpPacket reply, ByteArrayOutputStream sent) throws IOException {
        ByteArrayOutputStream replies = new ByteArrayOutputStream();
        frame(new SshFxpVersion(version, new HashMap()), replies);
        if (reply != null) {
            frame(reply, replies);
        }
        return new SftpClient4(new StreamConnection(new ByteArrayInputStream(replies.toByteArray()), sent),
                new SftpConfiguration());
    }

    @Test
    public void framingAndReplyChecks() throws Exception {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        cannedClient(4, null, sent);
        // Length 5, then type 1 and version 4 as a uint32: the init packet written by the
        // constructor.
        assertArrayEquals(new byte[] {0, 0, 0, 5, 1, 0, 0, 0, 4}, sent.toByteArray());
        try {
            // A version 3 reply makes the constructor throw IOException.
            cannedClient(3, null, new ByteArrayOutputStream());
            fail("version 3 accepted");
        } catch (IOException expected) {
            // the server's version must equal the client's
        }

        // The expected codes show that a fresh client's first request carries id 1, so notAttrs
        // fails only by its kind while wrongId fails by its id.
        SftpPacket wrongId = new SshFxpAttrs(new SftpFileAttributes2());
        wrongId.setId(7);
        SftpPacket notAttrs = new SshFxpData(new byte[0]);
        notAttrs.setId(1);
        Object[][] cases = {
            {wrongId, 5}, // reply id differs from the request's
            {new SshFxpVersion(4, new HashMap()), 5}, // reply type not registered
            {notAttrs, 5}, // reply of the wrong kind
            {null, 7}, // connection ends
        };
        // Each case needs its own client, because the canned stream holds one reply after the
        // version.
        for (Object[] row : cases) {
            SftpClient4 canned = cannedClient(4, (SftpPacket) row[0], new ByteArrayOutputStream());
            assertCode((Integer) row[1], () -> canned.stat("x"));
        }
    }

    /**
     * close closes only the output stream and leaves the input stream open.
     */
    static class StreamConnection implements Connection {
        private final InputStream in;
        private final OutputStream out;

        StreamConnection(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        public InputStream getInputStream() {
            return in;
        }

        public OutputStream getOutputStream() {
            return out;
        }

        public void close() throws IOException {
            out.close();
        }
    }
}
