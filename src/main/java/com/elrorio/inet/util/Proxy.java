package com.elrorio.inet.util;

import java.net.Socket;

import javax.net.SocketFactory;

/**
 * A proxy that tunnels a TCP connection to host:port.
 */
public interface Proxy {

    /**
     * Connects to the proxy (through the factory, or a plain socket when it is null) and opens the tunnel.
     */
    void connect(SocketFactory factory, String host, int port, long timeout) throws Exception;

    /** The tunnelled socket after connect. */
    Socket getSocket();
}
