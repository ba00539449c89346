/*
 * Tests inherited FtpImplementation behaviour (listener events, recursive delete, wire encoding,
 * skipping and the block-size check) through MemoryFtp, which keeps a path tree in a sorted map.
 * MemoryFtp logs each removal it performs in order, so a test can compare the exact sequence of
 * delete calls the inherited code made.
 */
package com.elrorio.inet.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;

public class FtpImplementationTest {

    @Test
    public void renameEventReachesEveryRegisteredListener() throws FtpException {
        MemoryFtp ftp = new MemoryFtp();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        assertFalse(ftp.hasListeners());
        ftp.addListener(first);
        // A null listener sits between the two real ones; the test expects delivery to both to go
        // on without error.
        ftp.addListener(null);
        ftp.addListener(second);
        assertTrue(ftp.hasListeners());
        // setDir resolves "/docs" against the root, and MemoryFtp.renameFile passes that cwd as
        // the event path checked below.
        ftp.setDir("/docs");
        ftp.renameFile("old.txt", "new.txt");

        // Each listener must receive one event with this client as its source.
        for (Recorder r : Arrays.asList(first, second)) {
            assertEquals(1, r.events.size());
            FtpRenameFileEvent e = r.events.get(0);
            assertSame(ftp, e.getSource());
            assertEquals("old.txt", e.getOldName());
            assertEquals("new.txt", e.getNewName());
            assertEquals("/docs", e.getPath());
        }

        // After removal only the second listener gets the next event, so its count rises to 2
        // while the first stays at 1.
        ftp.removeListener(first);
        ftp.renameFile("new.txt", "other.txt");
        assertEquals(1, first.events.size());
        assertEquals(2, second.events.size());
    }

    @Test
    public void deleteDirRecursiveDeletesTheTreeDepthFirst() throws FtpException {
        MemoryFtp ftp = new MemoryFtp();
        for (String dir : new String[] {"/a", "/a/b", "/a/c"}) {
            // true marks a directory, false a file.
            ftp.nodes.put(dir, true);
        }
        for (String file : new String[] {"/a/b/f2", "/a/f1", "/x"}) {
            ftp.nodes.put(file, false);
        }
        // Keys sort as /a, /a/b, /a/b/f2, /a/c, /a/f1, /x, so listing /a yields b, c, f1 in that
        // order; the expected log shows each subdirectory emptied and removed before the next
        // entry, and /a removed last.
        ftp.deleteDir("a", true);

        assertEquals(Arrays.asList("rm /a/b/f2", "rmdir /a/b", "rmdir /a/c", "rm /a/f1", "rmdir /a"), ftp.log);
        // /x lies outside /a and must survive, and the working directory must end at the root
        // where it started.
        assertEquals("[/x]", ftp.nodes.keySet().toString());
        assertEquals("/", ftp.getDir());
    }

    @Test
    public void wireEncodingReaderAndWriter() throws Exception {
        MemoryFtp ftp = new MemoryFtp();
        // UTF-16BE writes two bytes per char, so 'h' becomes 0, 'h' and U+00E9 becomes 0, 0xE9.
        ftp.setWireEncoding("UTF-16BE");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Writer writer = ftp.getOutputStreamWriter(out);
        writer.write("h\u00e9");
        writer.close();
        assertArrayEquals(new byte[] {0, 'h', 0, (byte) 0xE9}, out.toByteArray());
        InputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals("h\u00e9", new BufferedReader(ftp.getInputStreamReader(in)).readLine());

        // With no wire encoding the reader must use the same default as a plain InputStreamReader.
        ftp.setWireEncoding(null);
        assertEquals(new InputStreamReader(in).getEncoding(), ftp.getInputStreamReader(in).getEncoding());

        // An unknown charset must surface as FtpException with UnsupportedEncodingException as
        // cause, for reader and writer alike.
        ftp.setWireEncoding("no-such-charset");
        try {
            ftp.getInputStreamReader(in);
            fail("reader");
        } catch (FtpException e) {
            assertTrue(e.getCause() instanceof UnsupportedEncodingException);
        }
        try {
            ftp.getOutputStreamWriter(out);
            fail("writer");
        } catch (FtpException e) {
            assertTrue(e.getCause() instanceof UnsupportedEncodingException);
        }
    }

    @Test
    public void skipSkipsTheWholeAmount() throws Exception {
        byte[] data = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        MemoryFtp ftp = new MemoryFtp();
        InputStream plain = new ByteArrayInputStream(data);
        // A ByteArrayInputStream skips all 3 bytes in one call, so the next byte is 3.
        ftp.skip(plain, 3);
        assertEquals(3, plain.read());

        // after one read this stream holds 3 buffered bytes, and its skip() skips only those
        InputStream buffered = new BufferedInputStream(new ByteArrayInputStream(data), 4);
        assertEquals(0, buffered.read());
        // Bytes 1 to 5 must all go, which takes more than one call on this stream since the first
        // stops after the three buffered bytes; the next read is therefore 6.
        ftp.skip(buffered, 5);
        assertEquals(6, buffered.read());
        // Only 7, 8 and 9 remain, so skipping 10 must stop at end of stream instead of looping,
        // and read then gives -1.
        ftp.skip(buffered, 10);
        assertEquals(-1, buffered.read());
    }

    @Test(expected = IllegalArgumentException.class)
    public void blockSizeZeroIsRefused() {
        new MemoryFtp().setBlockTransferSize(0);
    }

    /**
     * Collects each rename event in arrival order.
     */
    static class Recorder implements FtpListener {
        final List<FtpRenameFileEvent> events = new ArrayList<FtpRenameFileEvent>();

        public void renameFile(FtpRenameFileEvent event) {
            events.add(event);
        }
    }

    /** In-memory tree (absolute path to "is a directory"); the operations not used here throw. */
    static class MemoryFtp extends FtpImplementation {
        /**
         * Keys are absolute paths; the TreeMap keeps them sorted, which fixes the order of
         * listings and so of the recursive delete.
         */
        final TreeMap<String, Boolean> nodes = new TreeMap<String, Boolean>();
        final List<String> log = new ArrayList<String>();
        /**
         * Working directory, starting at the root; setDir stores it already resolved.
         */
        String cwd = "/";

        private String resolve(String name) {
            // Relative names join the working directory: "a" becomes "/a" at the root and
            // "/docs/a" under /docs; "." and ".." get no special meaning.
            return name.startsWith("/") ? name : (cwd.equals("/") ? "/" : cwd + "/") + name;
        }

        private Vector<FtpFile> children(String dir) {
            Vector<FtpFile> list = new Vector<FtpFile>();
            for (String path : nodes.keySet()) {
                // The parent is the text before the last slash, or "/" when that slash comes
                // first: "/a/b/f2" has parent "/a/b" and name "f2", "/x" has parent "/". Only
                // direct children match, since the whole parent must equal dir.
                int slash = path.lastIndexOf('/');
                if (dir.equals(slash == 0 ? "/" : path.substring(0, slash))) {
                    list.add(new FtpFile(path.substring(slash + 1), nodes.get(path)));
                }
            }
            return list;
        }

        public String getDir() { return cwd; }
        public void setDir(String s) { cwd = resolve(s); }
        /**
         * An empty name lists the working directory.
         */
        public Vector getDirListing(String s) { return children(s.length() == 0 ? cwd : resolve(s)); }
        public void renameFile(String a, String b) { fireEvent(new FtpRenameFileEvent(this, a, b, cwd)); }

        public void deleteFile(String s) throws FtpException {
            String path = resolve(s);
            // remove returns null for a missing path and TRUE for a directory, so only a path
            // recorded as a file passes.
            if (!Boolean.FALSE.equals(nodes.remove(path))) {
                throw new FtpException("no file " + path, null);
            }
            log.add("rm " + path);
        }

        public void deleteDir(String s, boolean recursive) throws FtpException {
            if (recursive) {
                deleteDirRecursive(s);
                return;
            }
            String path = resolve(s);
            // Non-recursive removal needs an existing directory with no direct children, which is
            // why a recursive delete must empty it first.
            if (!Boolean.TRUE.equals(nodes.get(path)) || !children(path).isEmpty()) {
                throw new FtpException("cannot remove " + path, null);
            }
            nodes.remove(path);
            log.add("rmdir " + path);
        }

        /**
         * Operations these tests do not need throw this, so a test that reaches one fails instead
         * of passing on a dummy value.
         */
        private static UnsupportedOperationException no() {
            return new UnsupportedOperationException();
        }

        public void setUseEPSV(boolean a) { throw no(); }
        public boolean getUseEPSV() { throw no(); }
        public void setUseEPRT(boolean a) { throw no(); }
        public boolean getUseEPRT() { throw no(); }
        public void setErrorOnSizeCommand(boolean a) { throw no(); }
        public boolean getErrorOnSizeCommand() { throw no(); }
        public void connect() { throw no(); }
        public void setDataPort(int a) { throw no(); }
        public int getDataPort() { throw no(); }
        public void setConnectBeforeCommand(boolean a) { throw no(); }
        public boolean getConnectBeforeCommand() { throw no(); }
        public int getDataPortStart() { throw no(); }
        public int getDataPortEnd() { throw no(); }
        public void setDataPortStart(int a) { throw no(); }
        public void setDataPortEnd(int a) { throw no(); }
        public void connect(boolean a) { throw no(); }
        public void login() { throw no(); }
        public void changePassword(String a, String b) { throw no(); }
        public void disconnect() { throw no(); }
        public boolean isConnected() { throw no(); }
        public String issueCommand(String a) { throw no(); }
        public String issueCommandCheck(String a) { throw no(); }
        public boolean isFeatureSupported(String a) { throw no(); }
        public String upload(InputStream a, String b, boolean c, long d, long e, boolean f) { throw no(); }
        public void download(OutputStream a, String b, long c) { throw no(); }
        public InputStream getInputStream(String a, long b) { throw no(); }
        public OutputStream getOutputStream(String a, boolean b, long c) { throw no(); }
        public String uploadUnique(InputStream a, String b) { throw no(); }
        public long getFileSize(String a) { throw no(); }
        public Date getFileTimeStamp(String a) { throw no(); }
        public void setFileCreationTime(String a, Date b) { throw no(); }
        public void setFileModificationTime(String a, Date b) { throw no(); }
        public Vector getNameListing(String a) { throw no(); }
        public void dirUp() { throw no(); }
        public void makeDir(String a) { throw no(); }
        public FtpFile getMachineFileListing(String a) { throw no(); }
        public Vector getMachineDirListing(String a) { throw no(); }
        public Vector getMachineDirListing(String a, String b) { throw no(); }
        public Vector getFeatures() { throw no(); }
        public String getSystemType() { throw no(); }
        public String noop() { throw no(); }
        public int getTransferMode() { throw no(); }
        public void setTransferMode(int a) { throw no(); }
        public boolean isPassive() { throw no(); }
        public void setPassive(boolean a) { throw no(); }
        public void setNATAddress(String a) { throw no(); }
        public String getNATAddress() { throw no(); }
        public void setCompression(boolean a) { throw no(); }
        public boolean getCompression() { throw no(); }
        public int getResponseCode() { throw no(); }
        public void readResponse() { throw no(); }
        public void setSendBufferSize(int a) { throw no(); }
        public void setReceiveBufferSize(int a) { throw no(); }
    }
}
