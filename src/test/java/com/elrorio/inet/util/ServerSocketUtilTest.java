/*
 * Checks that ServerSocketUtil binds the first free port of a range, with and without a given
 * ServerSocketFactory, and throws when every port in the range is taken. Setup holds two
 * neighbouring ports, so that each test decides which of them stays busy.
 */
package com.elrorio.inet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerSocketUtilTest {

    private ServerSocket first;
    private ServerSocket second;
    private int port;

    /** Holds two neighbouring ports on all interfaces. */
    @Before
    public void holdTwoPorts() throws IOException {
        // The neighbour of the system-chosen port may already be in use, so the pair is retried
        // with a fresh port. After the 21st failure the last bind error is rethrown.
        for (int attempt = 0; second == null; attempt++) {
            first = new ServerSocket(0);
            port = first.getLocalPort();
            try {
                second = new ServerSocket(port + 1);
            } catch (IOException busy) {
                // The first port is released before the next attempt, so failed attempts hold no
                // ports.
                first.close();
                if (attempt == 20) {
                    throw busy;
                }
            }
        }
    }

    @After
    public void release() throws IOException {
        first.close();
        second.close();
    }

    @Test
    public void firstPortBusyBindsTheNext() throws Exception {
        // Only the upper port is freed while first still holds port, so success here proves that
        // the upper bound of the range is tried.
        second.close();
        ServerSocket socket = ServerSocketUtil.createServerSocket(port, port + 1);
        assertEquals(port + 1, socket.getLocalPort());
        socket.close();
        socket = ServerSocketUtil.createServerSocket(ServerSocketFactory.getDefault(), port, port + 1);
        assertEquals(port + 1, socket.getLocalPort());
        socket.close();
    }

    @Test
    public void allPortsBusyThrows() {
        try {
            // Both ports are still held, so no port in the range is free.
            ServerSocketUtil.createServerSocket(port, port + 1);
            fail("bound a busy port");
        } catch (Exception e) {
            assertEquals("", e.getMessage());
        }
        try {
            ServerSocketUtil.createServerSocket(ServerSocketFactory.getDefault(), port, port + 1);
            fail("bound a busy port");
        } catch (Exception e) {
            assertEquals("", e.getMessage());
        }
    }
}
