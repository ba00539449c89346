/*
 * Holds the shared settings and helper routines of an FTP-style client, and leaves protocol work
 * such as connecting, transfers, listings and directory changes to subclasses through abstract
 * methods. Setters store the host, credentials, timeouts, proxy, encoding and timestamp options in
 * protected fields for concrete subclasses to read, and most accessors lock on the instance.
 * Listeners sit in a Vector that is replaced on every change, and fireEvent passes each event to
 * them through the event's accept method. The protected helpers build readers and writers in the
 * wire encoding, print debug lines, skip stream bytes, and delete a remote directory tree by
 * walking it with getDir, setDir, getDirListing, deleteFile and deleteDir.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.FlowSwitch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

public abstract class FtpImplementation {

    /**
     * The constructor copies these defaults into the instance fields; the two port constants are
     * not read in this class and are left for subclasses.
     */
    protected static final int DEFAULT_TIMEOUT = 30000;
    protected static final boolean DEFAULT_KEEPALIVE = false;
    protected static final int DEFAULT_FTP_PORT = 21;
    protected static final int DEFAULT_SFTP_PORT = 22;

    /**
     * Starting value of blockSize; setBlockTransferSize only accepts values above zero, so the
     * field stays positive.
     */
    private static final int DEFAULT_BLOCK_SIZE = 8192;
    private static final int DEFAULT_LINGER = -1;

    /**
     * Copy-on-write list: addListener and removeListener build a new Vector and swap the
     * reference, so a Vector already being iterated is never modified.
     */
    private Vector listeners;

    /**
     * Set only through setFtp, which rejects null, so once set it is never null again; the
     * constructor starts it as null.
     */
    protected Ftp ftp;
    protected int timeout;
    protected boolean keepAlive;
    protected int linger;
    protected int blockSize;
    protected String host;
    protected String portAddress;
    protected int port;
    protected String user;
    protected String password;
    protected String account;
    protected String encoding;
    /**
     * Volatile so that interrupt() and reset() can be called from another thread without the
     * instance lock, and the new value is still seen by code polling interrupted().
     */
    protected volatile boolean interrupted;

    /**
     * Stored by setTargetFile and setTargetPath; nothing in this class reads them.
     */
    protected String targetFile;
    protected String targetPath;

    protected boolean debug;
    protected PrintStream debugStream;
    protected boolean autoMode;
    /**
     * encodingWire picks the charset for getInputStreamReader and getOutputStreamWriter, while
     * encodingDisk is the value that getEncoding and setEncoding work on.
     */
    protected String encodingWire;
    protected String encodingDisk;
    protected boolean autoDetectIpv6;

    /**
     * Assigned once in the static block, and used both as the constructor's starting proxyType and
     * by clearProxySettings to restore it.
     */
    private static final String DEFAULT_PROXY_TYPE;

    protected String proxyUsername;
    protected String proxyPassword;
    protected String proxyHostname;
    protected int proxyPort;
    protected String proxyType;
    private boolean preserveUploadTimestamp;
    private boolean preserveDownloadTimestamp;
    private TimeZone timeZone;
    private static final String[] strings;
    
    // Decodes the XOR-encoded string table.
    static {
        // Each entry is rebuilt the same way: every character is XORed with one of five keys
        // chosen by its index modulo 5, so index 7 takes the key from case 2.
        String[] table = new String[6];
        int index = 0;
        char[] chars = "".toCharArray();
        int length;
        for (length = chars.length; length > index; index++) {
            char ch = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 93;
                    break;

                case 1:
                    key = 108;
                    break;

                case 2:
                    key = 112;
                    break;

                case 3:
                    key = 67;
                    break;

                default:
                    key = 92;
                    break;
            }
            // XOR with the same key reverses itself, so applying it once turns each stored
            // character back into its plain form.
            chars[index] = (char) (ch ^ key);
        }
        // Interning makes each decoded value share the one canonical String instance with equal
        // literals.
        String decoded = (new String(chars)).intern();
        DEFAULT_PROXY_TYPE = decoded;
        index = 0;
        chars = "".toCharArray();
        for (length = chars.length; length > index; index++) {
            char ch = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 93;
                    break;

                case 1:
                    key = 108;
                    break;

                case 2:
                    key = 112;
                    break;

                case 3:
                    key = 67;
                    break;

                default:
                    key = 92;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        decoded = (new String(chars)).intern();
        table[0] = decoded;
        index = 0;
        chars = "".toCharArray();
        for (length = chars.length; length > index; index++) {
            char ch = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 93;
                    break;

                case 1:
                    key = 108;
                    break;

                case 2:
                    key = 112;
                    break;

                case 3:
                    key = 67;
                    break;

                default:
                    key = 92;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        decoded = (new String(chars)).intern();
        table[1] = decoded;
        index = 0;
        chars = "".toCharArray();
        for (length = chars.length; length > index; index++) {
            char ch = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 93;
                    break;

                case 1:
                    key = 108;
                    break;

                case 2:
                    key = 112;
                    break;

                case 3:
                    key = 67;
                    break;

                default:
                    key = 92;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }

        decoded = (new String(chars)).intern();
        table[2] = decoded;
        index = 0;
        chars = "".toCharArray();
        for (length = chars.length; length > index; index++) {
            char ch = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 93;
                    break;

                case 1:
                    key = 108;
                    break;

                case 2:
                    key = 112;
                    break;

                case 3:
                    key = 67;
                    break;

                default:
                    key = 92;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }

        decoded = (new String(chars)).intern();
        table[3] = decoded;
        index = 0;
        chars = "".toCharArray();
        for (length = chars.length; length > index; index++) {
            char ch = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 93;
                    break;

                case 1:
                    key = 108;
                    break;

                case 2:
                    key = 112;
                    break;

                case 3:
                    key = 67;
                    break;

                default:
                    key = 92;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }

        decoded = (new String(chars)).intern();
        table[4] = decoded;
        index = 0;
        chars = "".toCharArray();
        for (length = chars.length; length > index; index++) {
            char ch = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 93;
                    break;

                case 1:
                    key = 108;
                    break;

                case 2:
                    key = 112;
                    break;

                case 3:
                    key = 67;
                    break;

                default:
                    key = 92;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        decoded = (new String(chars)).intern();
        table[5] = decoded;
        strings = table;
        
    }
    
    /**
     * Sets every field to its default so that a subclass starts with a complete configuration
     * before any setter is called.
     */
    public FtpImplementation() {
        int mode = FtpEvent.flowMode;
        listeners = new Vector();
        ftp = null;
        timeout = DEFAULT_TIMEOUT;
        keepAlive = DEFAULT_KEEPALIVE;
        linger = DEFAULT_LINGER;
        blockSize = DEFAULT_BLOCK_SIZE;

        host = null;
        portAddress = null;
        port = 0;
        user = null;
        password = null;
        account = null;
        encoding = null;
        interrupted = false;

        targetFile = null;
        targetPath = null;

        debug = false;
        // Debug output goes to standard output until setDebugStream replaces it.
        debugStream = System.out;
        autoMode = false;
        encodingWire = null;
        encodingDisk = null;
        autoDetectIpv6 = false;
        proxyUsername = null;
        proxyPassword = null;
        proxyHostname = null;
        // DEFAULT_PROXY_PORT is a compile-time constant, so it can be read here even though it is
        // declared at the end of the class.
        proxyPort = DEFAULT_PROXY_PORT;
        proxyType = DEFAULT_PROXY_TYPE;
        preserveUploadTimestamp = false;
        preserveDownloadTimestamp = false;
        // TimeZone.getTimeZone never returns null; for an unknown ID it returns GMT, so timeZone
        // is always set after construction.
        timeZone = TimeZone.getTimeZone(strings[5]);
        if (mode != 0) {
            FlowSwitch.enabled = !FlowSwitch.enabled;
        }
    }

    public synchronized void setFtp(Ftp ftp) {
        // Rejecting null here keeps the rule that ftp, once assigned, always refers to an object.
        if (ftp == null) {
            throw new NullPointerException();
        } else {
            this.ftp = ftp;
            return;
        }
    }

    public synchronized void setTimezone(TimeZone timezone) {
        timeZone = timezone;
    }

    public synchronized TimeZone getTimeZone() {
        return timeZone;
    }

    public synchronized void setPreserveDownloadTimestamp(boolean preserveDownloadTimestamp) {
        this.preserveDownloadTimestamp = preserveDownloadTimestamp;
    }

    public synchronized boolean getPreserveDownloadTimestamp() {
        return preserveDownloadTimestamp;
    }

    public synchronized boolean getPreserveUploadTimestamp() {
        return preserveUploadTimestamp;
    }

    public synchronized void setPreserveUploadTimestamp(boolean preserveUploadTimestamp) {
        this.preserveUploadTimestamp = preserveUploadTimestamp;
    }

    public synchronized void setAutoDetectIpv6(boolean autoDetectIpv6) {
        this.autoDetectIpv6 = autoDetectIpv6;
    }

    public synchronized boolean getAutoDetectIpv6() {
        return autoDetectIpv6;
    }

    public synchronized String getHost() {
        return host;
    }

    public synchronized String getAccount() {
        return account;
    }

    public synchronized void setAuto(boolean autoMode) {
        this.autoMode = autoMode;
    }

    public synchronized void setHost(String host) {
        this.host = host;
    }

    public synchronized void setAccount(String account) {
        this.account = account;
    }

    public synchronized int getPort() {
        return port;
    }

    public synchronized void setPort(int port) {
        this.port = port;
    }

    public synchronized String getUser() {
        return user;
    }

    public synchronized void setUser(String user) {
        this.user = user;
    }

    public abstract void setUseEPSV(boolean useEPSV);

    public abstract boolean getUseEPSV();

    public abstract void setUseEPRT(boolean useEPRT);

    public abstract boolean getUseEPRT();

    public synchronized String getPassword() {
        return password;
    }

    public synchronized void setPassword(String password) {
        this.password = password;
    }

    public synchronized int getTimeout() {
        return timeout;
    }

    public synchronized void setTimeout(int timeout) {
        // When FtpEvent.flowMode is zero, a negative timeout is stored as 0, so for example -5
        // becomes 0; positive values are stored unchanged.
        int mode = FtpEvent.flowMode;
        if (timeout <= 0) {
            if (mode == 0) {
                timeout = 0;
            }
        }

        this.timeout = timeout;
    }

    public synchronized void setLinger(int linger) {
        this.linger = linger;
    }

    public synchronized int getLinger() {
        return linger;
    }

    public synchronized void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public synchronized boolean getKeepAlive(boolean flag) {
        return keepAlive;
    }

    /**
     * The general encoding is the disk encoding, so setEncoding does not change the charset used
     * for the wire.
     */
    public synchronized String getEncoding() {
        return getDiskEncoding();
    }

    public synchronized void setEncoding(String encoding) {
        setDiskEncoding(encoding);
    }

    public abstract void setErrorOnSizeCommand(boolean errorOnSizeCommand);

    public abstract boolean getErrorOnSizeCommand();

    public boolean interrupted() {
        return interrupted;
    }

    /**
     * Only sets the flag; any transfer loop in a subclass has to check interrupted() for it to
     * have an effect, and the flag stays set until reset() is called.
     */
    public void interrupt() {
        interrupted = true;
    }

    public void reset() {
        interrupted = false;
    }

    public abstract void connect() throws FtpException;

    public abstract void setDataPort(int dataPort);

    public abstract int getDataPort();

    public abstract void setConnectBeforeCommand(boolean connectBeforeCommand);

    public abstract boolean getConnectBeforeCommand();

    public abstract int getDataPortStart();

    public abstract int getDataPortEnd();

    public abstract void setDataPortStart(int dataPortStart);

    public abstract void setDataPortEnd(int dataPortEnd);

    public abstract void connect(boolean flag) throws FtpException;

    public abstract void login() throws FtpException;

    public abstract void changePassword(String s, String s1) throws FtpException;

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract String issueCommand(String command) throws FtpException;

    public abstract String issueCommandCheck(String command) throws FtpException;

    public abstract boolean isFeatureSupported(String feature);

    public abstract String upload(InputStream in, String fileName, boolean flag, long l, long l1, boolean flag1) throws FtpException;

    public abstract void download(OutputStream out, String fileName, long l) throws FtpException;

    public abstract InputStream getInputStream(String fileName, long l) throws FtpException;

    public abstract OutputStream getOutputStream(String fileName, boolean flag, long l) throws FtpException;

    public abstract String uploadUnique(InputStream in, String s) throws FtpException;

    public abstract long getFileSize(String fileName) throws FtpException;

    public abstract Date getFileTimeStamp(String fileName) throws FtpException;

    public abstract void setFileCreationTime(String fileName, Date date) throws FtpException;

    public abstract void setFileModificationTime(String fileName, Date date) throws FtpException;

    public abstract void deleteFile(String fileName) throws FtpException;

    public abstract void renameFile(String oldName, String newName) throws FtpException;

    public abstract Vector getDirListing(String dirPath) throws FtpException;

    public abstract Vector getNameListing(String dirPath) throws FtpException;

    public abstract String getDir() throws FtpException;

    public abstract void setDir(String dir) throws FtpException;

    public abstract void dirUp() throws FtpException;

    public abstract void makeDir(String dir) throws FtpException;

    public abstract void deleteDir(String dir, boolean recursive) throws FtpException;

    /**
     * Takes the Vector from getDirListing and joins the toString form of each entry, putting the
     * strings[0] separator after every one, including the last; an empty listing gives an empty
     * string.
     */
    public synchronized String getDirListingAsString(String dirPath) throws FtpException {
        int mode = FtpEvent.flowMode;
        StringBuffer sb = new StringBuffer();
        Vector files = getDirListing(dirPath);
        int j = 0;
        do {
            if (j >= files.size()) {
                break;
            }
            sb.append(files.elementAt(j).toString()).append(strings[0]);
            // With FtpEvent.flowMode at zero the loop visits every entry; any other mode stops
            // after the first.
            if (mode != 0) {
                break;
            }
            j++;
        } while (mode == 0);
        return sb.toString();
    }

    public abstract FtpFile getMachineFileListing(String fileName) throws FtpException;

    public abstract Vector getMachineDirListing(String dirPath) throws FtpException;

    public abstract Vector getMachineDirListing(String dirPath, String s1) throws FtpException;

    public abstract Vector getFeatures() throws FtpException;

    public abstract String getSystemType() throws FtpException;

    public abstract String noop() throws FtpException;

    public abstract int getTransferMode();

    public abstract void setTransferMode(int transferMode) throws FtpException;

    public abstract boolean isPassive();

    public abstract void setPassive(boolean passive);

    public abstract void setNATAddress(String address) throws FtpException;

    public abstract String getNATAddress();

    public abstract void setCompression(boolean compression);

    public abstract boolean getCompression();

    public abstract int getResponseCode();

    public synchronized int getBlockTransferSize() {
        return blockSize;
    }

    /**
     * Zero or a negative size throws IllegalArgumentException, with the rejected value added to
     * the strings[1] message, and leaves the current size unchanged.
     */
    public synchronized void setBlockTransferSize(int blockSize) {
        if (blockSize > 0) {
            this.blockSize = blockSize;
        } else {
            throw new IllegalArgumentException(strings[1] + blockSize);
        }
    }

    public synchronized boolean getDebug() {
        return debug;
    }

    public synchronized void setDebug(boolean debug) {
        this.debug = debug;
    }

    public synchronized PrintStream getDebugStream() {
        return debugStream;
    }

    public synchronized void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice for each event.
     */
    public void addListener(FtpListener listener) {
        synchronized (this) {
            // Cloning under the lock and then swapping the reference means a fireEvent already
            // iterating the old Vector, for example on the same thread from inside a listener,
            // does not fail with ConcurrentModificationException.
            Vector vector = (Vector) listeners.clone();
            vector.addElement(listener);
            listeners = vector;
        }
    }

    public void removeListener(FtpListener listener) {
        synchronized (this) {
            Vector vector = (Vector) listeners.clone();
            // Vector.removeElement removes only the first matching occurrence and does nothing
            // when the listener is absent.
            vector.removeElement(listener);
            listeners = vector;
        }
    }

    /**
     * Returns the live Vector rather than a copy; a caller that changes it directly goes around
     * the copy-on-write swap.
     */
    public synchronized Vector getListeners() {
        return listeners;
    }

    public synchronized void setListeners(Vector vector) {
        listeners = vector;
    }

    public synchronized void setTargetFile(String targetFile) {
        this.targetFile = targetFile;
    }

    public synchronized void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    /**
     * Calls event.accept on each registered listener in the order they were added, while holding
     * the instance lock.
     */
    protected synchronized void fireEvent(FtpEvent event) {
        int mode = FtpEvent.flowMode;
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            FtpListener listener = (FtpListener) iterator.next();
            event.accept(listener);
            if (mode != 0) {
                break;
            }
        }
    }

    /**
     * With FtpEvent.flowMode at zero this reports whether at least one listener is registered, so
     * a subclass can skip building an event that nobody would receive.
     */
    protected synchronized boolean hasListeners() {
        int i = listeners.size();
        if (FtpEvent.flowMode == 0) {
            i = i > 0 ? 1 : 0;
        }
        return (i & 1) != 0;
    }

    /**
     * Wraps the stream in encodingWire when it is set and non-empty; a null or empty encoding
     * falls back to the platform default charset.
     */
    protected synchronized InputStreamReader getInputStreamReader(InputStream in) throws FtpException {
        try {
            withEncoding: {
                if (FtpEvent.flowMode == 0) {
                    if (encodingWire == null) {
                        break withEncoding;
                    }
                }
                if (encodingWire.length() > 0) {
                    return new InputStreamReader(in, encodingWire);
                }
            }
        } catch (Exception e) {
            // An unknown charset name raises UnsupportedEncodingException, which is rethrown as an
            // FtpException that keeps the original as its cause.
            throw new FtpException(e.getMessage(), e);
        }
        return new InputStreamReader(in);
    }

    /**
     * Follows the same charset choice as getInputStreamReader, so commands written and replies
     * read use the same encoding.
     */
    protected synchronized OutputStreamWriter getOutputStreamWriter(OutputStream out) throws FtpException {
        try {
            withEncoding: {
                if (FtpEvent.flowMode == 0) {
                    if (encodingWire == null) {
                        break withEncoding;
                    }
                }
                if (encodingWire.length() > 0) {
                    return new OutputStreamWriter(out, encodingWire);
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new FtpException(e.getMessage(), e);
        }
        return new OutputStreamWriter(out);
    }

    /**
     * Does nothing unless debug is on. When FtpEvent.flowMode is zero, null messages and messages
     * that are only whitespace are dropped.
     */
    protected synchronized void debugPrint(String message) {
        int mode = FtpEvent.flowMode;
        if (debug) {
            String trimmed = message;
            if (mode == 0) {
                if (trimmed == null) {
                    return;
                }
                trimmed = message.trim();
            }

            int j = trimmed.length();
            if (mode == 0) {
                if (j == 0) {
                    return;
                }
                // The prefix test runs on the untrimmed message, so a line with leading spaces
                // before the prefix is printed as it is.
                j = message.startsWith(strings[3]) ? 1 : 0;
            }
            // Lines with this prefix are replaced by a fixed text instead of being printed
            if (j != 0) {
                debugStream.println(strings[4]);
                if (mode == 0) {
                    return;
                }
            }
            debugStream.println(message);
        }
    }

    /**
     * InputStream.skip may skip fewer bytes than asked for, or none, so it is called in a loop
     * until the requested amount has been consumed.
     */
    protected void skip(InputStream in, long amount) throws FtpException {
        try {
            while (amount > 0) {
                long skipped = in.skip(amount);
                // When skip makes no progress, a single read either consumes one byte or returns
                // -1, which means end of stream; in that case the loop stops early without raising
                // an error.
                if (skipped <= 0 && in.read() < 0) {
                    break;
                }
                // Subtracts at least one byte so that every pass makes progress: with 10
                // remaining, a skip of 0 followed by a successful read leaves 9, and a skip of 4
                // leaves 6.
                amount -= Math.max(skipped, 1);
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Changes into path, deletes every plain file it lists, hands each subdirectory to deleteDir
     * with recursive set, returns to the starting directory, and finally removes path itself.
     */
    protected synchronized void deleteDirRecursive(String path) throws FtpException {
        int mode = FtpEvent.flowMode;
        // The starting directory is saved before changing into path, so the finally block can
        // return to it even when a deletion fails.
        String currentPath = getDir();
        setDir(path);
        try {
            // Lists the current directory, which is now path, so each entry's file name is
            // relative to it.
            Vector dirList = getDirListing("");
            int j = 0;
            do {
                if (j >= dirList.size()) {
                    break;
                }
                FtpFile ftpFile = (FtpFile) dirList.elementAt(j);
                String fileName = ftpFile.getFilename();
                boolean flag = ftpFile.isDirectory();
                entry: {
                    if (mode == 0) {
                        if (!flag) {
                            deleteFile(fileName);
                            if (mode == 0) {
                                break entry;
                            }
                        }
                        // Entries named "" or strings[2] are skipped rather than deleted, so the
                        // walk does not act on the directory itself or step outside it.
                        flag = fileName.equals("");
                    }
                    if (mode == 0) {
                        if (flag) {
                            break entry;
                        }
                        flag = fileName.equals(strings[2]);
                    }
                    if (!flag) {
                        deleteDir(fileName, true);
                    }
                }
                j++;
            } while (mode == 0);
        } finally {
            // Restoring the starting directory happens before path is removed, because path is
            // resolved from that directory and a server may refuse to delete the directory it is
            // currently in.
            setDir(currentPath);
        }
        // When FtpEvent.flowMode is zero, a path of "" or strings[2] is emptied of its contents
        // but not removed itself.
        boolean keepPath = path.equals("");
        if (mode == 0) {
            if (keepPath) {
                return;
            }

            keepPath = path.equals(strings[2]);
        }
        if (!keepPath) {
            deleteDir(path, false);
        }
    }

    /**
     * These accessors take no lock, unlike most of the other getters and setters in this class.
     */
    public String getDiskEncoding() {
        return encodingDisk;
    }

    public void setDiskEncoding(String encoding) {
        encodingDisk = encoding;
    }

    public String getWireEncoding() {
        return encodingWire;
    }

    public void setWireEncoding(String encoding) {
        encodingWire = encoding;
    }

    public String getPortAddress() {
        return portAddress;
    }

    public void setPortAddress(String portAddress) {
        this.portAddress = portAddress;
    }

    /**
     * Both values are stored as given; passing nulls clears them, which is what clearProxySettings
     * does.
     */
    public void setProxyAuthentication(String username, String password) {
        proxyUsername = username;
        proxyPassword = password;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public String getProxyHostname() {
        return proxyHostname;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyHost(String hostname, int port) {
        proxyHostname = hostname;
        proxyPort = port;
    }

    public void setProxyType(String type) {
        proxyType = type;
    }

    /**
     * Puts the proxy fields back to the values the constructor gives them: no credentials, no
     * hostname, DEFAULT_PROXY_PORT and DEFAULT_PROXY_TYPE.
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    public abstract void readResponse() throws FtpException;

    public abstract void setSendBufferSize(int size);

    public abstract void setReceiveBufferSize(int size);

    /**
     * Default proxy port, used by the constructor and by clearProxySettings.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;


}
