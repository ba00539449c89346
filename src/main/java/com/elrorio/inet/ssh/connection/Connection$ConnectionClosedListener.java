/*
 * Callback with a single method, given the connection that closed.
 */
package com.elrorio.inet.ssh.connection;

/**
 * Told when a connection has closed.
 */
public interface Connection$ConnectionClosedListener {

    void onConnectionClosed(Connection connection);
}
