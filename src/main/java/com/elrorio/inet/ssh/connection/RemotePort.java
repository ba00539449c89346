/*
 * Immutable pair of an address and a port, set once in the constructor.
 */
package com.elrorio.inet.ssh.connection;

import java.net.InetAddress;

/**
 * An address and port the server forwards to this client.
 */
public class RemotePort {
    private final InetAddress address;
    private final int port;

    public RemotePort(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }
}
