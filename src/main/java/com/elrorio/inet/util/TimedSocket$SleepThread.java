/*
 * A polled timer: the waiting thread reads getStop, which becomes true after the timeout, or
 * earlier once another thread calls setStop(true).
 */
package com.elrorio.inet.util;

/**
 * Sleeps for the timeout, then raises the stop flag that TimedSocket waits on; the socket thread raises it
 * earlier when it is done.
 */
class TimedSocket$SleepThread extends Thread {

    private volatile boolean stop;
    private final long timeout;

    TimedSocket$SleepThread(boolean stop, long timeout) {
        this.stop = stop;
        this.timeout = timeout;
    }

    public void run() {
        // A timeout of 0 or less raises the flag at once. An interrupt ends the sleep early and
        // also raises it.
        if (timeout > 0) {
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                // stop now
            }
        }
        stop = true;
    }

    boolean getStop() {
        return stop;
    }

    void setStop(boolean stop) {
        this.stop = stop;
    }
}
