/*
 * Implements the close callback as an empty method, so calling it has no effect whatever
 * connection is passed.
 */
package com.elrorio.inet.ssh.connection;

/**
 * The listener a connection has until one is set: it ignores the event.
 */
public class Connection$ConnectionClosedListener$NullListener implements Connection$ConnectionClosedListener {

    public void onConnectionClosed(Connection connection) {
        // nobody to tell
    }
}
