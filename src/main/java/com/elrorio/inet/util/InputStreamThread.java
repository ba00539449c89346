/*
 * Runs URLConnection.getInputStream on its own daemon thread, so another thread can poll for the
 * outcome and stop waiting without blocking. A daemon thread does not keep the JVM alive while it
 * hangs. isConnected and isError report which outcome arrived; both false means it is still
 * opening.
 */
package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Opens the input stream of a URLConnection in its own (daemon) thread and keeps the stream or the failure.
 */
class InputStreamThread extends Thread {

    private final URLConnection conn;
    /**
     * Volatile so the polling thread sees the values written by run.
     */
    private volatile InputStream inputStream;
    private volatile IOException exception;

    InputStreamThread(URLConnection conn) {
        this.conn = conn;
        setDaemon(true);
    }

    public void run() {
        try {
            inputStream = conn.getInputStream();
        } catch (IOException e) {
            exception = e;
        } catch (Throwable t) {
            // Non-IO failures are wrapped, so callers handle a single exception type.
            exception = new IOException(t);
        }
    }

    boolean isConnected() {
        return inputStream != null;
    }

    boolean isError() {
        return exception != null;
    }

    IOException getException() {
        return exception;
    }

    InputStream getInputStream() {
        return inputStream;
    }
}
