/*
 * Opens a client socket on a background thread so that a caller can stop waiting after a timeout.
 * The constructors only record the target, an optional local bind, buffer sizes and proxy
 * settings. run() keeps trying to connect until it succeeds, hits an error other than a refusal,
 * or is told to stop. It then publishes the socket in a volatile field and stops its paired sleep
 * thread, which the waiting caller polls. attachSleepThread must be called before start(), because
 * run() always ends by calling that sleep thread.
 */
package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class TimedSocket$SocketThread extends Thread {
    /**
     * Written by this thread once, at the end of run, and read from the caller's thread through
     * isConnected and getSocket; it stays null after a timeout or an error.
     */
    private volatile Socket socket = null;
    private InetAddress address = null;
    private int port = 0;
    /**
     * Set only when a failure other than ConnectException ends the loop; a non-null value is what
     * makes isError true.
     */
    private IOException error = null;
    private long timeout = 0;
    private InetAddress localAddress = null;
    private int localPort = 0;
    /**
     * Volatile so that setRunning(false) from the caller's thread ends the retry loop at its next
     * check.
     */
    private volatile boolean running = false;
    /**
     * -1 means unset; applyBufferSizes applies only positive sizes, so these defaults leave the
     * socket's buffers as they are.
     */
    private int sendBufferSize = -1;
    private int receiveBufferSize = -1;
    private boolean useProxy = false;
    private String proxyHost;
    private int proxyPort = 1080;
    private String proxyUser;
    private String proxyPassword;
    /**
     * Starts as the first table entry, which getSocketUsingProxy treats as the SOCKS5 type; both
     * proxy constructors overwrite it, possibly with null.
     */
    private String proxyType = strings[0];
    /**
     * Used only while address is null, so a name that could not be resolved locally can still be
     * handed to Socket or to the proxy.
     */
    private String hostName = null;
    /**
     * Must be set before run finishes, since run calls setStop on it without a null check.
     */
    private TimedSocket$SleepThread sleepThread = null;

    /**
     * Three entries built in the static initializer: [0] is the default and SOCKS5 type, [1] the
     * message for an unsupported type, [2] the HTTP type.
     */
    private static final String[] strings;

    public TimedSocket$SocketThread(InetAddress address, int port, long timeout) {
        this.address = address;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Leaves address null, so run and getSocketUsingProxy fall back to hostName.
     */
    public TimedSocket$SocketThread(String hostName, int port, long timeout) {
        this.hostName = hostName;
        this.port = port;
        this.timeout = timeout;
    }

    public TimedSocket$SocketThread(InetAddress address, int port, long timeout, int sendsize, int receivesize) {
        this.address = address;
        this.port = port;
        this.timeout = timeout;
        this.sendBufferSize = sendsize;
        this.receiveBufferSize = receivesize;
    }

    /**
     * With a local address set, run takes the four-argument Socket constructor, and this branch
     * never goes through a proxy.
     */
    public TimedSocket$SocketThread(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout) {
        this.address = address;
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.timeout = timeout;
    }

    public TimedSocket$SocketThread(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout, int sendsize, int receivesize) {
        this.address = address;
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.timeout = timeout;
        this.sendBufferSize = sendsize;
        this.receiveBufferSize = receivesize;
    }

    /**
     * Delegates the target fields to the three-argument constructor, then turns proxy mode on.
     */
    public TimedSocket$SocketThread(InetAddress address, int port, long timeout, String proxyhost, int proxyport, String username, String userpwd, String proxyType) {
        this(address, port, timeout);
        this.useProxy = true;
        this.proxyHost = proxyhost;
        this.proxyUser = username;
        this.proxyPort = proxyport;
        this.proxyPassword = userpwd;
        this.proxyType = proxyType;
    }

    public TimedSocket$SocketThread(String hostName, int port, long timeout, String proxyhost, int proxyport, String username, String userpwd, String proxyType) {
        this(hostName, port, timeout);
        this.useProxy = true;
        this.proxyHost = proxyhost;
        this.proxyUser = username;
        this.proxyPort = proxyport;
        this.proxyPassword = userpwd;
        this.proxyType = proxyType;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        // Declared outside the loop so the socket from the last successful attempt survives the
        // loop and can be published.
        Socket currSock = null;
        this.running = true;
        while (this.running) {
            try {
                // Outside mode 0 the loop exits at once, so socket stays null and the caller only
                // sees the sleep thread stop.
                if (TimedSocket.mode != 0) {
                    break;
                }
                if (this.localAddress != null) {
                    currSock = new Socket(this.address, this.port, this.localAddress, this.localPort);
                    applyBufferSizes(currSock);
                    // Clearing running here ends the loop right after the first successful
                    // connect.
                    this.running = false;
                } else {
                    if (!this.useProxy) {
                        currSock = this.address == null ? new Socket(this.hostName, this.port) : new Socket(this.address, this.port);
                    } else {
                        currSock = getSocketUsingProxy();
                    }
                    // A null from the proxy path means the proxy connect failed; running is still
                    // true, so the loop tries again.
                    if (currSock == null) {
                        continue;
                    }
                    applyBufferSizes(currSock);
                    this.running = false;
                }
            } catch (ConnectException connectException) {
                // refused: retry until stopped
            } catch (IOException exc) {
                // Any other I/O error is final: it is kept for getException and the loop ends
                // without a socket.
                this.error = exc;
                this.running = false;
            } catch (Exception e) {
                e.printStackTrace();
                // Other exceptions are wrapped into an IOException carrying only the message, so
                // callers deal with a single exception type.
                this.error = new IOException(e.getMessage());
                this.running = false;
            }
        }
        // Published only after the loop, so isConnected turns true only once this thread is done
        // with the socket.
        this.socket = currSock;
        // Wakes the caller in connectWithThreads, which spins on getStop; this runs after success,
        // error or an outside stop alike.
        this.sleepThread.setStop(true);
    }

    /**
     * Builds a proxy helper from the stored settings, connects it to the target with the stored
     * timeout, and returns its socket. Connection failures return null; only an unsupported type
     * escapes as an Exception.
     */
    public Socket getSocketUsingProxy() throws Exception {
        com.elrorio.inet.util.Proxy currentProxy;
        String type = this.proxyType;
        // In mode 0 a null type is replaced by the default first, so the equals calls below have a
        // value to work on.
        if (TimedSocket.mode == 0) {
            if (type == null) {
                this.proxyType = strings[0];
            }
            type = this.proxyType;
        }
        // A match with [2] selects HTTP; otherwise the type has to equal [0] to reach SOCKS5.
        boolean equals = type.equals(strings[2]);
        if (TimedSocket.mode == 0 && equals) {
            ProxyHTTP httpProxy = new ProxyHTTP(this.proxyHost, this.proxyPort);
            httpProxy.setUserPasswd(this.proxyUser, this.proxyPassword);
            currentProxy = httpProxy;
        } else {
            // Outside mode 0 the earlier comparison is reused, so SOCKS5 is taken only when the
            // type matched [2].
            if (TimedSocket.mode == 0) {
                equals = this.proxyType.equals(strings[0]);
            }
            if (!equals) {
                throw new Exception(strings[1]);
            }
            ProxySOCKS5 socksProxy = new ProxySOCKS5(this.proxyHost, this.proxyPort);
            socksProxy.setUserPasswd(this.proxyUser, this.proxyPassword);
            currentProxy = socksProxy;
        }
        Socket retSock = null;
        // When an address is present, its textual form is sent; otherwise the unresolved hostName
        // is sent so the proxy can resolve it. Outside mode 0 the address is always used.
        String addressStr = TimedSocket.mode != 0 ? this.address.getHostAddress() : this.address == null ? this.hostName : this.address.getHostAddress();
        try {
            currentProxy.connect(null, addressStr, this.port, this.timeout);
            retSock = currentProxy.getSocket();
        } catch (Exception e) {
            // Every failure to connect or to fetch the socket is reduced to null; run retries on
            // it, and TimedSocket turns it into an IOException.
            retSock = null;
        }
        return retSock;
    }

    public boolean isConnected() {
        return this.socket != null;
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Passing false only stops further retries; a Socket constructor already blocking in run is
     * not interrupted.
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isError() {
        return this.error != null;
    }

    public Socket getSocket() {
        return this.socket;
    }

    public IOException getException() {
        return this.error;
    }

    /**
     * Applied after connect. In mode 0 each size is set only when positive: for example, send -1
     * and receive 65536 sets only the receive buffer. Outside mode 0 the receive size is set when
     * the send size is positive.
     */
    private void applyBufferSizes(Socket socket) throws SocketException {
        if (TimedSocket.mode == 0 && this.sendBufferSize > 0) {
            socket.setSendBufferSize(this.sendBufferSize);
        }
        if ((TimedSocket.mode == 0 ? this.receiveBufferSize : this.sendBufferSize) > 0) {
            socket.setReceiveBufferSize(this.receiveBufferSize);
        }
    }

    private void setSleepThread(TimedSocket$SleepThread sleepThread) {
        this.sleepThread = sleepThread;
    }

    static {
        // Each entry is built by XOR-ing each character with one of five fixed keys, chosen by
        // position mod 5, and then interning the result.
        String[] strArr = new String[3];
        char[] cArr = "".toCharArray();
        int length = cArr.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    cArr[i] = (char) (cArr[i] ^ '\f');
                    break;
                case 1:
                    cArr[i] = (char) (cArr[i] ^ 'c');
                    break;
                case 2:
                    cArr[i] = (char) (cArr[i] ^ 'e');
                    break;
                case 3:
                    cArr[i] = (char) (cArr[i] ^ '~');
                    break;
                default:
                    cArr[i] = (char) (cArr[i] ^ 'a');
                    break;
            }
        }
        String internedString = new String(cArr).intern();
        strArr[0] = internedString;
        char[] cArr2 = "".toCharArray();
        length = cArr2.length;
        for (int i2 = 0; i2 < length; i2++) {
            switch (i2 % 5) {
                case 0:
                    cArr2[i2] = (char) (cArr2[i2] ^ '\f');
                    break;
                case 1:
                    cArr2[i2] = (char) (cArr2[i2] ^ 'c');
                    break;
                case 2:
                    cArr2[i2] = (char) (cArr2[i2] ^ 'e');
                    break;
                case 3:
                    cArr2[i2] = (char) (cArr2[i2] ^ '~');
                    break;
                default:
                    cArr2[i2] = (char) (cArr2[i2] ^ 'a');
                    break;
            }
        }
        strArr[1] = new String(cArr2).intern();
        char[] cArr3 = "".toCharArray();
        length = cArr3.length;
        for (int i3 = 0; i3 < length; i3++) {
            switch (i3 % 5) {
                case 0:
                    cArr3[i3] = (char) (cArr3[i3] ^ '\f');
                    break;
                case 1:
                    cArr3[i3] = (char) (cArr3[i3] ^ 'c');
                    break;
                case 2:
                    cArr3[i3] = (char) (cArr3[i3] ^ 'e');
                    break;
                case 3:
                    cArr3[i3] = (char) (cArr3[i3] ^ '~');
                    break;
                default:
                    cArr3[i3] = (char) (cArr3[i3] ^ 'a');
                    break;
            }
        }
        strArr[2] = new String(cArr3).intern();
        // Assigned during class initialisation, before any instance exists, so the proxyType field
        // initializer can read strings[0].
        strings = strArr;
    }

    /**
     * Static entry point for TimedSocket to pair the threads; it must run before start().
     */
    static void attachSleepThread(TimedSocket$SocketThread socketThread, TimedSocket$SleepThread sleepThread) {
        socketThread.setSleepThread(sleepThread);
    }
}
