/*
 * Tests TimedURLConnection's stream getters against an in-process JDK HttpServer on loopback. One
 * context answers at once, another blocks until teardown, and a closed port supplies a refused
 * connection. Success must give usable streams, silence past the limit an InterruptedIOException
 * carrying the URL, and a refusal a plain IOException.
 */
package com.elrorio.inet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class TimedURLConnectionTest {

    /**
     * Holds every /silent handler until teardown counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private ExecutorService executor;
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // GET answers "hello", POST echoes the body
        server.createContext("/echo", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "POST".equals(exchange.getRequestMethod())
                        ? readAll(exchange.getRequestBody()) : "hello".getBytes("US-ASCII");
                // The body is fully built first, so its length can be sent as a fixed content
                // length.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        // answers only when the test is over
        server.createContext("/silent", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // answer now
                }
                // Status 204 with length -1 sends no body.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        // A cached pool gives each exchange its own thread, so a handler blocked in /silent cannot
        // hold up other requests.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    @After
    public void stopServer() {
        // The latch is released before stopping, so blocked handlers can answer and finish.
        // shutdownNow then interrupts any that still wait, and the handler treats that as the
        // signal to answer too.
        release.countDown();
        server.stop(0);
        executor.shutdownNow();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        // The stream it drains is closed here, so callers hand it over.
        in.close();
        return out.toByteArray();
    }

    private URLConnection open(String host, int port, String path) throws IOException {
        return new URL("http", host, port, path).openConnection();
    }

    private URLConnection open(String path) throws IOException {
        // Uses the address and the port actually bound, since the server was created with port 0.
        return open(server.getAddress().getAddress().getHostAddress(), server.getAddress().getPort(), path);
    }

    @Test
    public void streamsArriveWithinTimeout() throws IOException {
        InputStream in = TimedURLConnection.getInputStream(open("/echo"), 5000);
        assertEquals("hello", new String(readAll(in), "US-ASCII"));

        URLConnection post = open("/echo");
        // setDoOutput must come before the output stream is requested; it makes the request a
        // POST, which /echo echoes.
        post.setDoOutput(true);
        OutputStream out = TimedURLConnection.getOutputStream(post, 5000);
        out.write("posted".getBytes("US-ASCII"));
        out.close();
        // The response is read from the same connection after its body was written and closed.
        assertEquals("posted", new String(readAll(TimedURLConnection.getInputStream(post, 5000)), "US-ASCII"));
    }

    @Test
    public void serverThatDoesNotAnswerTimesOut() throws IOException {
        URLConnection conn = open("/silent");
        long start = System.currentTimeMillis();
        try {
            TimedURLConnection.getInputStream(conn, 300);
            fail("no timeout");
        } catch (InterruptedIOException e) {
            // The timeout must not fire early: at least the 300 ms limit has passed when the
            // exception arrives.
            assertTrue(System.currentTimeMillis() - start >= 300);
            assertEquals(conn.getURL().toString(), e.getMessage());
        }
    }

    @Test
    public void refusedPortGivesIOException() throws IOException {
        // The port is bound and then closed, so nothing listens on it and a connection attempt is
        // refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        closed.close();
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        try {
            TimedURLConnection.getInputStream(open(host, port, "/"), 5000);
            fail("connected to a closed port");
        } catch (IOException e) {
            // A refusal must reach the caller as an ordinary IOException, not be reported as a
            // timeout.
            assertFalse(e instanceof InterruptedIOException);
        }
        // A new connection is opened to check the output-stream path on its own.
        URLConnection post = open(host, port, "/");
        post.setDoOutput(true);
        try {
            TimedURLConnection.getOutputStream(post, 5000);
            fail("connected to a closed port");
        } catch (IOException e) {
            assertFalse(e instanceof InterruptedIOException);
        }
    }
}
