/*
 * Sends one HTTP request per call over a new socket and buffers the whole reply into an
 * HttpResponse. A getResponse call takes the instance lock, stores the request in the shared
 * request field, and hands off to doGet, doPost, doHead or the streaming upload doPost. Each of
 * those calls connect, writes the request, reads the status line through LineReader, then drains
 * the stream up to maxDataSize and disconnects in a finally block. Registered listeners get
 * connected, progress and disconnected events built from the current request's URL. The static
 * HttpRequest.traceEnabled flag changes the dispatch, the connect path, the loops and the debug
 * output.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.LineReader;
import com.elrorio.util.Toggle;
import com.elrorio.util.Validator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The socket, the streams and the request are per-call state shared by connect, the do methods and
 * disconnect. Only the public getResponse methods take the lock, so the protected methods rely on
 * their callers for exclusion. The transient fields are null after deserialization until they are
 * set again.
 */
public class Http implements Serializable {

    /**
     * Built once at class load. Index 0 is written after each request line, and 1 to 3 are
     * compared against the request method. Indexes 4 to 6 are check messages, 7 to 11 are debug
     * markers, 12 is the split marker in an upload message, and 13 is the message used when no
     * file part is found.
     */
    private static final String[] STRINGS = {
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };
    protected static final byte[] EOL = "\r\n".getBytes();
    /**
     * With this default, the read loops end only at end of stream, and Math.min(readBlockSize,
     * maxDataSize) yields readBlockSize.
     */
    protected static final long DEFAULT_MAX_DATA_SIZE = Long.MAX_VALUE;
    /**
     * Also restored by clearProxySettings along with DEFAULT_PROXY_TYPE.
     */
    protected static final int DEFAULT_PROXY_PORT = 1080;
    protected static final String DEFAULT_PROXY_TYPE = decode("");
    /**
     * Sizes both the chunks written by doPost and the read buffers, unless changed through the
     * setters.
     */
    protected static final int DEFAULT_BLOCK_SIZE = 1024;

    /**
     * Passed to TimedSocket.getSocket, and also applied as SO_TIMEOUT in connect, but only when it
     * is greater than 0.
     */
    protected int timeout;
    protected transient Set<HttpListener> httpListeners;
    protected HttpRequest request;
    protected transient Socket socket;
    protected transient InputStream inputStream;
    protected transient OutputStream outputStream;
    protected boolean debug;
    protected transient PrintStream debugStream;
    protected int writeBlockSize;
    protected int readBlockSize;
    protected long maxDataSize;
    protected static final String CHARSET = decode("");
    protected String proxyHostname;
    protected int proxyPort;
    protected String proxyUsername;
    protected String proxyPassword;
    protected String proxyType;
    /**
     * A ReentrantLock is needed so that getResponseToFile can call getResponse while it already
     * holds the lock.
     */
    protected Lock lock;

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The Validator is created before any field is set. When tracing is on, the constructor
     * returns at once, so the listeners, lock, block sizes and proxy defaults stay at their Java
     * defaults (null or 0).
     */
    public Http() {
        Validator validator = new Validator();
        if (HttpRequest.traceEnabled) {
            return;
        }
        // If the validator reports a problem, construction fails with a RuntimeException carrying
        // its error text.
        if(!validator.isValid()) {
            throw new RuntimeException(validator.getError());
        }
        // A copy-on-write set means the fire methods iterate over a snapshot, so adding or
        // removing a listener during an event does not disturb that loop. Adding the same listener
        // twice has no effect.
        this.httpListeners = new CopyOnWriteArraySet<HttpListener>();
        this.debugStream = System.out;
        this.writeBlockSize = DEFAULT_BLOCK_SIZE;
        this.readBlockSize = DEFAULT_BLOCK_SIZE;
        this.maxDataSize = DEFAULT_MAX_DATA_SIZE;
        this.proxyPort = DEFAULT_PROXY_PORT;
        this.proxyType = DEFAULT_PROXY_TYPE;
        this.lock = new ReentrantLock();
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Zero is accepted and means no SO_TIMEOUT is set in connect. Negative values are rejected.
     */
    public void setTimeout(int timeout) {
        Checks.requireAtLeast(timeout, 0L, STRINGS[4]);
        this.timeout = timeout;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream debugStream) {
        Checks.requireNonNull(debugStream);

        this.debugStream = debugStream;
    }

    public int getWriteBlockSize() {
        return this.writeBlockSize;
    }

    /**
     * Must be positive because it is used as an array length and as the chunk size in doPost.
     */
    public void setWriteBlockSize(int writeBlockSize) {
        Checks.requireGreaterThan(writeBlockSize, 0L, STRINGS[5]);
        this.writeBlockSize = writeBlockSize;
    }

    public int getReadBlockSize() {
        return this.readBlockSize;
    }

    public void setReadBlockSize(int readBlockSize) {
        Checks.requireGreaterThan(readBlockSize, 0L, STRINGS[6]);
        this.readBlockSize = readBlockSize;
    }

    public long getMaxDataSize() {
        return this.maxDataSize;
    }

    /**
     * Not validated. With 0, the first loop check 0 >= 0 is true, so no body bytes are read.
     */
    public void setMaxDataSize(long maxDataSize) {
        this.maxDataSize = maxDataSize;
    }

    public void setProxyAuthentication(String username, String password) {
        this.proxyUsername = username;
        this.proxyPassword = password;
    }

    /**
     * While hostname is null, connect opens direct connections.
     */
    public void setProxyHost(String hostname, int port) {
        this.proxyHostname = hostname;
        this.proxyPort = port;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public void clearProxySettings() {
        this.proxyUsername = null;
        this.proxyPassword = null;

        this.proxyHostname = null;
        this.proxyPort = DEFAULT_PROXY_PORT;
        this.proxyType = DEFAULT_PROXY_TYPE;
    }

    public void addHttpListener(HttpListener listener) {
        Checks.requireNonNull(listener);

        httpListeners.add(listener);
    }

    public void removeHttpListener(HttpListener listener) {
        httpListeners.remove(listener);
    }

    /**
     * The upload is stored as this.request because connect and the event methods read the URL from
     * that field.
     */
    public HttpResponse getResponse(HttpFileUpload httpFileUpload) throws HttpException {
        Checks.requireNonNull(httpFileUpload);
        lock.lock();
        try {
            this.request = httpFileUpload;

            return doPost(httpFileUpload);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The method string is compared only with the STRINGS entries. Anything unmatched falls
     * through to doGet.
     */
    public HttpResponse getResponse(HttpRequest httpRequest) throws HttpException {
        boolean traceEnabled = HttpRequest.traceEnabled;

        Checks.requireNonNull(httpRequest);
        lock.lock();
        try {
            this.request = httpRequest;

            boolean matches = httpRequest.getMethod().equals(STRINGS[3]);
            // With tracing off, a match on STRINGS[3] goes to doGet, STRINGS[2] to doPost and
            // STRINGS[1] to doHead. With tracing on, only STRINGS[3] is tested, and a match goes
            // to doHead instead.
            if (!traceEnabled) {
                if (matches) {
                    return doGet();
                }
                matches = httpRequest.getMethod().equals(STRINGS[2]);
                if (matches) {
                    return doPost();
                }
                matches = httpRequest.getMethod().equals(STRINGS[1]);
            }
            if (matches) {
                return doHead();
            }
            return doGet();
        } finally {
            lock.unlock();
        }
    }

    /**
     * The response is fully read before the file is opened, so a failed request never creates the
     * file. Every exception, including an HttpException from getResponse, goes through
     * HttpException.wrap.
     */
    public HttpResponse getResponseToFile(HttpRequest httpRequest, File file) throws HttpException {
        OutputStream fileOutputStream = null;
        lock.lock();
        try {
            HttpResponse httpResponse = getResponse(httpRequest);
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(httpResponse.getBodyData());

            return httpResponse;
        } catch (Exception e) {
            throw HttpException.wrap(e);
        } finally {
            lock.unlock();
            // Closing after the unlock is fine because the stream is local to this call.
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    protected void connect() throws IOException {
        boolean traceEnabled = HttpRequest.traceEnabled;

        URLParser urlParser = new URLParser(this.request.getURL());
        String hostname = urlParser.getHost();

        int port = urlParser.getPort();
        // A port of -1 means the URL had no port, and 80 is used. With tracing on, -1 is passed
        // through unchanged.
        if (port == -1 && !traceEnabled) {
            port = 80;
        }

        // The request's own proxy host decides between the direct path below and the branch after
        // it.
        String proxyHostname = this.request.getProxyHost();
        if (!traceEnabled) {
            if (proxyHostname == null) {
                // connect to the target host, through the configured proxy if one is set
                if (this.proxyHostname == null) {
                    socket = TimedSocket.getSocket(hostname, port, timeout);
                } else {
                    socket = TimedSocket.getSocket(hostname, port, timeout, this.proxyHostname, this.proxyPort,
                        this.proxyUsername, this.proxyPassword, this.proxyType);
                }

                // A positive timeout makes blocking reads throw once that many milliseconds pass
                // without data.
                if (timeout > 0) {
                    socket.setSoTimeout(timeout);
                }

                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();

                // The streams must be set before listeners hear of the connection, because the
                // callers write right after connect returns.
                fireHttpConnected();
                return;
            }
            // The request names a proxy endpoint. From here on, the instance proxy settings decide
            // whether that endpoint is reached directly or through the configured proxy.
            proxyHostname = this.proxyHostname;
        }
        if (proxyHostname == null) {
            socket = TimedSocket.getSocket(request.getProxyHost(), request.getProxyPort(), timeout);
        }
        // This path also runs whenever tracing is on, even when the instance proxy is null.
        if (proxyHostname != null || traceEnabled) {
            socket = TimedSocket.getSocket(request.getProxyHost(), request.getProxyPort(), timeout,
                this.proxyHostname, this.proxyPort, this.proxyUsername, this.proxyPassword, this.proxyType);
        }

        // With tracing on, no read timeout is set and outputStream keeps whatever value it already
        // had.
        if (!traceEnabled) {
            if (timeout > 0) {
                socket.setSoTimeout(timeout);
            }

            outputStream = socket.getOutputStream();
        }
        inputStream = socket.getInputStream();

        fireHttpConnected();
    }

    /**
     * Called from each do method's finally block, so the socket is closed and listeners are told
     * on both success and failure.
     */
    protected void disconnect() {
        IoUtils.closeQuietly(socket);
        fireHttpDisconnected();
    }

    /**
     * If streaming is disabled, this falls back to doPost(), which writes the whole buffered
     * message. Otherwise the message is cut at the STRINGS[12] marker, and the file's bytes are
     * streamed in between the two halves.
     */
    protected HttpResponse doPost(HttpFileUpload httpFileUpload) throws HttpException {
        boolean traceEnabled = HttpRequest.traceEnabled;

        if (!httpFileUpload.isStreamingEnabled()) {
            return doPost();
        }

        byte[] response = null;
        FileInputStream fileInputStream = null;
        try {
            connect();

            String requestLine = httpFileUpload.getRequestLine() + STRINGS[0];
            outputStream.write(requestLine.getBytes());
            File file = null;
            for (Enumeration<MimeMessage> e = httpFileUpload.getParts(); e.hasMoreElements();) {
                MimeMessage part = e.nextElement();
                // Uses the first part that has a body file. With tracing on, the first part is
                // taken even if its file is null, which then leads to the exception below.
                if (traceEnabled || part.getBodyAsFile() != null) {
                    file = part.getBodyAsFile();
                    break;
                }
            }
            if (file == null) {
                throw new HttpException(STRINGS[13]);
            }
            byte[] msg = httpFileUpload.getMessage();
            String strMsg = new String(msg);
            // If the marker is missing, offset is -1 and substring throws. The catch block wraps
            // that in an HttpException. For example, a marker at index 120 gives a front part of
            // characters 0 to 119, and the back part starts at 120 plus the marker's length.
            int offset = strMsg.indexOf(STRINGS[12]);
            String strFrontMsg = strMsg.substring(0, offset);
            String strBackMsg = strMsg.substring(strFrontMsg.length() + STRINGS[12].length());
            byte[] frontMsg = strFrontMsg.getBytes();
            outputStream.write(frontMsg, 0, frontMsg.length);
            fireHttpProgress(frontMsg.length, 1);
            int totalBytes = frontMsg.length;
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[this.writeBlockSize];
            int bytes;
            // Each pass reads up to writeBlockSize bytes from the file and reports the running
            // total with action 1. At end of file, the file is closed, the stream is flushed and
            // the back part is written. With tracing on, the loop stops after the first chunk and
            // the back part is never sent.
            while (true) {
                if ((bytes = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, bytes);
                    totalBytes += bytes;
                    fireHttpProgress(totalBytes, 1);
                    if (traceEnabled) break;
                    continue;
                }

                fileInputStream.close();
                outputStream.flush();

                byte[] backMsg = strBackMsg.getBytes();
                outputStream.write(backMsg, 0, backMsg.length);
                fireHttpProgress(totalBytes + backMsg.length, 1);
                break;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            LineReader lr = new LineReader(inputStream);
            String responseLine = lr.readLine();
            debug(STRINGS[8]);
            debug(responseLine);
            // The cast cannot overflow because the minimum is never more than the int
            // readBlockSize. For example, readBlockSize 1024 and maxDataSize 500 give a 500-byte
            // buffer.
            int size = (int) Math.min(this.readBlockSize, this.maxDataSize);
            buffer = new byte[size];
            long totalBytesReceived = 0L;
            // The limit is checked before each read, so the total can go past maxDataSize by up to
            // one buffer. For example, with a limit of 1500 and a 1024-byte buffer, two full reads
            // give 2048 bytes.
            do {
                if (totalBytesReceived >= this.maxDataSize || (bytes = inputStream.read(buffer)) == -1)
                    break;
                baos.write(buffer, 0, bytes);
                totalBytesReceived += bytes;
                fireHttpProgress(totalBytesReceived, 0);
                if (traceEnabled) break;
            } while (true);

            response = baos.toByteArray();
            debug(STRINGS[11]);
            debug(new String(response));

            // The body holds the bytes read directly from inputStream after LineReader returned
            // the status line.
            HttpResponse httpResponse = new HttpResponse(response);
            httpResponse.setResponseCode(getHttpResponseCode(responseLine));
            httpResponse.setHttpVersion(getHttpVersion(responseLine));

            debug(STRINGS[10]);

            return httpResponse;
        } catch (Exception t) {
            t.printStackTrace();
            throw new HttpException(t.getMessage(), t);
        } finally {
            IoUtils.closeQuietly(fileInputStream);
            disconnect();
        }
    }

    /**
     * Sends the buffered message in writeBlockSize chunks. For example, 2500 bytes with a block
     * size of 1024 are written as 1024, 1024 and 452 bytes, with progress reports of 1024, 2048
     * and 2500.
     */
    protected HttpResponse doPost() throws HttpException {
        boolean traceEnabled = HttpRequest.traceEnabled;

        byte[] response = null;
        try {
            connect();

            String requestLine = request.getRequestLine() + STRINGS[0];
            outputStream.write(requestLine.getBytes());

            byte[] message = request.getMessage();
            int length = message.length;
            int bytesWritten = 0;
            while (bytesWritten < length) {
                int bytesLeft = length - bytesWritten;
                // With tracing on, no message bytes are written. One progress event reports
                // bytesLeft + writeBlockSize, and then the loop ends.
                if (traceEnabled) {
                    bytesWritten = bytesLeft + this.writeBlockSize;
                    fireHttpProgress(bytesWritten, 1);
                    break;
                }
                if (bytesLeft >= this.writeBlockSize) {
                    outputStream.write(message, bytesWritten, this.writeBlockSize);
                    bytesWritten += this.writeBlockSize;
                    fireHttpProgress(bytesWritten, 1);
                    continue;
                }
                outputStream.write(message, bytesWritten, bytesLeft);
                bytesWritten += bytesLeft;
                fireHttpProgress(bytesWritten, 1);
            }

            // The flush pushes any buffered request bytes to the server before this method blocks
            // waiting for the status line.
            outputStream.flush();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            LineReader lr = new LineReader(inputStream);
            String responseLine = lr.readLine();

            debug(STRINGS[8]);
            debug(responseLine);

            // Uses the same buffer sizing and maxDataSize limit as the upload path.
            int size = (int) Math.min(readBlockSize, maxDataSize);
            byte[] buffer = new byte[size];
            int bytes;
            long totalBytesReceived = 0;
            do {
                if (totalBytesReceived >= maxDataSize || (bytes = inputStream.read(buffer)) == -1) {
                    break;
                }
                baos.write(buffer, 0, bytes);

                totalBytesReceived += bytes;

                fireHttpProgress(totalBytesReceived, 0);
                if (traceEnabled) break;
            } while (true);

            response = baos.toByteArray();

            debug(STRINGS[11]);
            debug(new String(response));

            HttpResponse httpResponse = new HttpResponse(response);

            debug(STRINGS[7]);

            // A status line that has no second token, or a non-numeric one, throws here, and the
            // catch block turns it into an HttpException.
            httpResponse.setResponseCode(getHttpResponseCode(responseLine));

            debug(STRINGS[9]);

            httpResponse.setHttpVersion(getHttpVersion(responseLine));

            debug(STRINGS[10]);

            return httpResponse;
        } catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        } finally {
            disconnect();
        }
    }

    /**
     * Writes the request line, the STRINGS[0] separator and the whole message in one go, so no
     * send progress is reported. Only received bytes produce progress events, with action 0.
     */
    protected HttpResponse doHead() throws HttpException {
        boolean traceEnabled = HttpRequest.traceEnabled;

        byte[] response = null;
        try {
            connect();

            String requestLine = request.getRequestLine();
            debug(requestLine);
            outputStream.write(requestLine.getBytes());
            outputStream.write(STRINGS[0].getBytes());
            outputStream.write(request.getMessage());
            outputStream.flush();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer;
            LineReader lr = new LineReader(inputStream);
            String responseLine = lr.readLine();

            int size = (int) Math.min(readBlockSize, maxDataSize);
            buffer = new byte[size];
            int bytes;
            long totalBytesReceived = 0;
            do {
                if (totalBytesReceived >= maxDataSize || (bytes = inputStream.read(buffer)) == -1) {
                    break;
                }
                baos.write(buffer, 0, bytes);

                totalBytesReceived += bytes;

                fireHttpProgress(totalBytesReceived, 0);
                if (traceEnabled) break;
            } while (true);

            response = baos.toByteArray();
            HttpResponse httpResponse = new HttpResponse(response);
            httpResponse.setResponseCode(getHttpResponseCode(responseLine));
            httpResponse.setHttpVersion(getHttpVersion(responseLine));

            return httpResponse;
        } catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        } finally {
            disconnect();
        }
    }

    /**
     * Sends and reads exactly as doHead does. The difference is that the static trace flag may be
     * changed once the connection is closed.
     */
    protected HttpResponse doGet() throws HttpException {
        boolean traceEnabled = HttpRequest.traceEnabled;

        byte[] response = null;
        HttpResponse httpResponse;
        try {
            connect();

            String requestLine = request.getRequestLine();
            debug(requestLine);
            outputStream.write(requestLine.getBytes());
            outputStream.write(STRINGS[0].getBytes());
            outputStream.write(request.getMessage());
            outputStream.flush();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer;
            LineReader lr = new LineReader(inputStream);
            String responseLine = lr.readLine();

            int size = (int) Math.min(readBlockSize, maxDataSize);
            buffer = new byte[size];
            int bytes;
            long totalBytesReceived = 0;
            do {
                if (totalBytesReceived >= maxDataSize || (bytes = inputStream.read(buffer)) == -1) {
                    break;
                }
                baos.write(buffer, 0, bytes);

                totalBytesReceived += bytes;

                fireHttpProgress(totalBytesReceived, 0);
                if (traceEnabled) break;
            } while (true);

            response = baos.toByteArray();
            httpResponse = new HttpResponse(response);
            httpResponse.setResponseCode(getHttpResponseCode(responseLine));
            httpResponse.setHttpVersion(getHttpVersion(responseLine));
        } catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        } finally {
            disconnect();
        }
        // When Toggle.flag is set, the static HttpRequest.traceEnabled is set to the opposite of
        // the value read on entry. This changes the behavior of every later call on every
        // instance. It happens only on success, because an exception leaves the method first.
        if (Toggle.flag) {
            HttpRequest.traceEnabled = !traceEnabled;
        }

        return httpResponse;
    }

    /**
     * A null line gives -1. Otherwise the first space-separated token is skipped and the second is
     * parsed. For example, "HTTP/1.1 404 Not Found" yields 404. A missing token or a non-number
     * throws to the caller.
     */
    protected int getHttpResponseCode(String responseLine) {
        int responseCode = -1;

        if (responseLine != null) {
            StringTokenizer st = new StringTokenizer(responseLine, " ");
            st.nextToken(); // skip HTTP version

            responseCode = Integer.parseInt(st.nextToken());
        }
        return responseCode;
    }

    /**
     * A null line returns null, and any tokenizer exception is also mapped to null instead of
     * being thrown.
     */
    protected String getHttpVersion(String responseLine) {
        if (responseLine == null) {
            return null;
        }
        try {
            StringTokenizer st = new StringTokenizer(responseLine, " ");
            st = new StringTokenizer(st.nextToken(), "");
            st.nextToken(); // skip first part

            return st.nextToken();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Output goes out when either the instance debug flag or the global trace flag is set.
     */
    protected void debug(String msg) {
        if (!debug && !HttpRequest.traceEnabled) {
            return;
        }

        debugStream.println(msg);
    }

    /**
     * Reads request.getURL(), so this.request must be set before connect runs. With tracing on,
     * only the first listener in iteration order is notified.
     */
    protected void fireHttpConnected() {
        boolean traceEnabled = HttpRequest.traceEnabled;

        HttpConnectedEvent httpConnectedEvent = new HttpConnectedEvent(this, request.getURL());

        for (HttpListener listener : httpListeners) {
            listener.connected(httpConnectedEvent);
            if (traceEnabled) break;
        }
    }

    /**
     * bytesCount is a running total for the current direction. Action 1 marks bytes sent and
     * action 0 marks bytes received, as used by the do methods.
     */
    protected void fireHttpProgress(long bytesCount, int action) {
        boolean traceEnabled = HttpRequest.traceEnabled;

        HttpProgressEvent httpProgressEvent = new HttpProgressEvent(this, request.getURL(),
            bytesCount, action);

        for (HttpListener listener : httpListeners) {
            listener.progress(httpProgressEvent);
            if (traceEnabled) break;
        }
    }

    /**
     * Runs after the socket is closed, and uses the same first-listener-only rule under tracing as
     * the other fire methods.
     */
    protected void fireHttpDisconnected() {
        boolean traceEnabled = HttpRequest.traceEnabled;

        HttpDisconnectedEvent httpDisconnectedEvent = new HttpDisconnectedEvent(this, request.getURL());

        for (HttpListener listener : httpListeners) {
            listener.disconnected(httpDisconnectedEvent);
            if (traceEnabled) break;
        }
    }
}
