package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Utility class that is used to manage timeouts for URLConnections
 */
public class TimedURLConnection
{

    private final static String timeoutMessage;
    private final static int pollInterval = 100; // milliseconds

    private TimedURLConnection()
    {
    }

    public static OutputStream getOutputStream(URLConnection conn, int timeout) throws IOException
    {
    	boolean normalMode = TimedSocket.mode == 0;

        // first, start the thread that's going to connect
        OutputStreamThread ost = new OutputStreamThread(conn);
        ost.start();

        int elapsed = 0;

        while (!ost.isConnected()) {

            // outside of normal mode, or on error, fail with the thread's exception
            if (!normalMode || ost.isError()) {
                throw ost.getException();
            }

            try {
                Thread.sleep(pollInterval);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }

            elapsed += pollInterval;

            if (timeout > 0) {
                if (elapsed > timeout) {
                    throw new InterruptedIOException(timeoutMessage + conn.getURL());
                }
            }

        } // end while

        return ost.getOutputStream(); // must have been successful
    }

    public static InputStream getInputStream(URLConnection conn, int timeout) throws InterruptedIOException,
            IOException
    {
    	boolean normalMode = TimedSocket.mode == 0;

        // first, start the thread that's going to connect
        InputStreamThread ist = new InputStreamThread(conn);
        ist.start();

        int elapsed = 0;

        while (!ist.isConnected()) {

            // outside of normal mode, or on error, fail with the thread's exception
            if (!normalMode || ist.isError()) {
                throw ist.getException();
            }

            try {
                Thread.sleep(pollInterval);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }

            elapsed += pollInterval;

            if (timeout > 0) {
                if (elapsed > timeout) {
                    throw new InterruptedIOException(timeoutMessage + conn.getURL());
                }
            }

        } // end while

        return ist.getInputStream(); // must have been successful
    }

    static {
        timeoutMessage = "";
    }
}
