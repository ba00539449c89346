/*
 * Opens a socket to a telnet server and wraps its input in CommandFilter. CommandFilter strips
 * telnet commands and turns them into listener events on whichever thread reads the stream. After
 * the connected events, a daemon Telnet$TelnetReader is started on the filtered stream. Output
 * goes straight to the socket, and option messages are built by sendCommand as IAC followed by
 * codes. The socket field is the shared state: it is guarded by this object's lock and is null
 * when not connected.
 */
package com.elrorio.inet.telnet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Telnet client connection (RFC 854). Telnet commands are taken out of the input stream before the data
 * reaches the reader; option requests and subnegotiations are reported to the listeners.
 */
public class Telnet {

    private static final int IAC = 255;
    private static final int DONT = 254;
    private static final int DO = 253;
    private static final int WONT = 252;
    private static final int WILL = 251;
    private static final int SB = 250;
    private static final int SE = 240;

    private final String host;
    private final int port;
    /**
     * Copy-on-write: each dispatch loop walks a snapshot, so a listener added meanwhile is first
     * called on the next event.
     */
    private final List<TelnetListener> listeners = new CopyOnWriteArrayList<TelnetListener>();
    /**
     * Non-null only between a successful connect and disconnect; read and written under this
     * object's lock.
     */
    private Socket socket;
    private String characterSet;

    public Telnet(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void addTelnetListener(TelnetListener listener) {
        listeners.add(listener);
    }

    public void connect() throws TelnetException {
        InputStream input;
        try {
            Socket s = new Socket(host, port);
            input = new CommandFilter(s.getInputStream());
            synchronized (this) {
                socket = s;
            }
        } catch (IOException e) {
            throw new TelnetException(e.getMessage(), e);
        }
        // Listeners hear connected on the caller's thread before the reader thread starts, so no
        // data or option event can come first.
        for (TelnetListener l : listeners) {
            l.connected(new TelnetConnectedEvent(this));
        }
        Thread reader = new Thread(new Telnet$TelnetReader(this, input));
        // A daemon thread, so an open connection does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    /** Closes the connection; the listeners hear of it once. */
    public void disconnect() {
        synchronized (this) {
            // The check and the clearing happen under one lock, so of two racing calls only one
            // closes the socket and reaches the listeners.
            if (socket == null) {
                return;
            }
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
            socket = null;
        }
        // Listeners are called after the lock is released, on the thread that called disconnect.
        for (TelnetListener l : listeners) {
            l.disconnected(new TelnetDisconnectedEvent(this));
        }
    }

    /** The socket's own (unbuffered) output stream. */
    public synchronized OutputStream getOutputStream() throws IOException {
        if (socket == null) {
            throw new IOException("not connected");
        }
        return socket.getOutputStream();
    }

    public void sendDoOption(TelnetOption option) {
        sendOption(DO, option);
    }

    public void sendDontOption(TelnetOption option) {
        sendOption(DONT, option);
    }

    public void sendWillOption(TelnetOption option) {
        sendOption(WILL, option);
    }

    public void sendWontOption(TelnetOption option) {
        sendOption(WONT, option);
    }

    /** Writes IAC followed by the given command codes. */
    public void sendCommand(int... codes) throws IOException {
        // For example, sendCommand(DO, 3) writes the three bytes 255, 253, 3. Each code is cast to
        // its low 8 bits.
        byte[] bytes = new byte[codes.length + 1];
        bytes[0] = (byte) IAC;
        for (int i = 0; i < codes.length; i++) {
            bytes[i + 1] = (byte) codes[i];
        }
        getOutputStream().write(bytes);
    }

    String getCharacterSet() {
        return characterSet;
    }

    /**
     * Each listener gets its own event, on the calling thread, in the order the listeners were
     * added.
     */
    void fireDataReceived(String data) {
        for (TelnetListener l : listeners) {
            l.dataReceived(new TelnetDataReceivedEvent(this, data));
        }
    }

    private void sendOption(int verb, TelnetOption option) {
        try {
            // A call while not connected also lands here, so the send*Option methods then do
            // nothing and report nothing.
            sendCommand(verb, option.getOptionCode());
        } catch (IOException e) {
            // the reader notices a broken connection
        }
    }

    private void fireOption(int verb, int code) {
        // One TelnetOption is shared by all listeners for this event. A verb other than the five
        // cases fires nothing.
        TelnetOption option = new TelnetOption(code);
        for (TelnetListener l : listeners) {
            switch (verb) {
                case WILL:
                    l.willOption(new WillOptionEvent(this, option));
                    break;
                case WONT:
                    l.wontOption(new WontOptionEvent(this, option));
                    break;
                case DO:
                    l.doOption(new DoOptionEvent(this, option));
                    break;
                case DONT:
                    l.dontOption(new DontOptionEvent(this, option));
                    break;
                case SB:
                    l.doSubOption(new DoSubOptionEvent(this, option));
                    break;
                default:
                    break;
            }
        }
    }

    /** Passes data bytes only; telnet commands become listener events. */
    private class CommandFilter extends FilterInputStream {

        CommandFilter(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            while (true) {
                // Any non-IAC value, including -1 at end of stream, goes to the caller. After a
                // command the loop reads on, so one call can fire several events before it
                // returns.
                int b = in.read();
                if (b != IAC) {
                    return b;
                }
                int command = in.read();
                switch (command) {
                    case -1:
                        return -1;
                    // A doubled IAC is the escaped data byte 255.
                    case IAC:
                        return IAC;
                    case WILL:
                    case WONT:
                    case DO:
                    case DONT: {
                        int code = in.read();
                        if (code == -1) {
                            return -1;
                        }
                        // For example, input 255, 253, 1, 65 fires a DO event for option 1 on this
                        // thread and then returns 65.
                        fireOption(command, code);
                        break;
                    }
                    case SB: {
                        int code = in.read();
                        // The subnegotiation payload is read and dropped. The event fires only
                        // after IAC SE and carries just the option code.
                        if (code == -1 || !skipSubnegotiation()) {
                            return -1;
                        }
                        fireOption(SB, code);
                        break;
                    }
                    // Any other command after IAC is dropped without an event.
                    default:
                        break;
                }
            }
        }

        /** Reads up to IAC SE; false at end of stream. */
        private boolean skipSubnegotiation() throws IOException {
            while (true) {
                int b = in.read();
                if (b == -1) {
                    return false;
                }
                // IAC followed by anything but SE, including a second IAC, is skipped as payload.
                if (b == IAC) {
                    b = in.read();
                    if (b == -1) {
                        return false;
                    }
                    if (b == SE) {
                        return true;
                    }
                }
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // A zero length returns 0 without reading, as InputStream requires.
            if (length == 0) {
                return 0;
            }
            int b = read();
            if (b == -1) {
                return -1;
            }
            // At most one byte is returned per call, after blocking until a data byte or end of
            // stream arrives; the byte 255 is stored as (byte) -1.
            buffer[offset] = (byte) b;
            return 1;
        }
    }
}
