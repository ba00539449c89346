/*
 * Runs Telnet and Terminal against a loopback ServerSocket owned by the test. The test writes raw
 * Telnet bytes to the accepted peer socket and checks what the client reports, through listener
 * events or the screen, and the exact bytes it writes back. Listener callbacks go into a blocking
 * queue that is polled with a timeout, so both their order and their count are checked without
 * hanging. Each test gets a fresh server on a free port, closed afterwards.
 */
package com.elrorio.inet.telnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.TerminalAdapter;
import com.elrorio.inet.terminal.events.CellEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Telnet and a Terminal against a server run by the test on 127.0.0.1. */
public class TelnetTest {

    private ServerSocket server;

    @Before
    public void listen() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 1 is enough, since each test opens
        // at most one connection.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    @After
    public void close() throws IOException {
        server.close();
    }

    /** Strings as their bytes, numbers as one byte each. */
    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof String) {
                byte[] b = ((String) part).getBytes();
                out.write(b, 0, b.length);
            } else {
                // Numbers become one byte each; write(int) keeps only the low eight bits, so 255
                // is written as 0xFF.
                out.write((Integer) part);
            }
        }
        return out.toByteArray();
    }

    private static void expect(InputStream in, byte[] expected) throws IOException {
        byte[] got = new byte[expected.length];
        // A read may return fewer bytes than asked, so this loops until exactly expected.length
        // bytes have arrived. A short reply then waits for the socket timeout, and extra bytes are
        // left for the next expect.
        for (int n = 0; n < got.length; ) {
            int r = in.read(got, n, got.length - n);
            if (r < 0) {
                fail("end of stream after " + n + " bytes");
            }
            n += r;
        }
        assertEquals(Arrays.toString(expected), Arrays.toString(got));
    }

    private static String next(BlockingQueue<String> events) throws InterruptedException {
        // Returns null after five seconds without an event, so the assertEquals in the caller
        // fails instead of blocking.
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void commandsAreTakenOutOfTheDataAndServerCloseDisconnectsOnce() throws Exception {
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        Telnet telnet = new Telnet("127.0.0.1", server.getLocalPort());
        telnet.addTelnetListener(new TelnetListener() {
            public void connected(TelnetConnectedEvent e) { events.add("connected"); }
            public void disconnected(TelnetDisconnectedEvent e) { events.add("disconnected"); }
            public void doOption(DoOptionEvent e) { events.add("do " + e.getOption().getOptionCode()); }
            public void dontOption(DontOptionEvent e) { events.add("dont " + e.getOption().getOptionCode()); }
            public void willOption(WillOptionEvent e) { events.add("will " + e.getOption().getOptionCode()); }
            public void wontOption(WontOptionEvent e) { events.add("wont " + e.getOption().getOptionCode()); }
            public void doSubOption(DoSubOptionEvent e) { events.add("sub " + e.getOption().getOptionCode()); }
            public void dataReceived(TelnetDataReceivedEvent e) { events.add("data " + e.getData()); }
        });
        telnet.connect();
        Socket peer = server.accept();
        // IAC IAC is a data byte, IAC NOP is dropped, IAC IAC inside a subnegotiation does not end it
        peer.getOutputStream().write(bytes("a", 255, 255, "b", 255, 241, 255, 253, 31, 255, 254, 1,
            255, 251, 3, 255, 252, 24, 255, 250, 24, 1, 255, 255, 240, 255, 240, "c"));
        // Closing the peer is what brings the final "disconnected" event.
        peer.close();
        // Data is reported in separate pieces split at each command, so "a", the escaped 255 and
        // "b" arrive as three events.
        String[] expected = {"connected", "data a", "data " + new String(bytes(255)), "data b", "do 31", "dont 1",
            "will 3", "wont 24", "sub 24", "data c", "disconnected"};
        for (String e : expected) {
            assertEquals(e, next(events));
        }
        telnet.disconnect();
        // The server's close has already disconnected the client, so this explicit disconnect must
        // not report a second disconnected event within 200 ms.
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
        try {
            telnet.getOutputStream();
            fail("output stream after disconnect");
        } catch (IOException e) {
            // expected
        }
    }

    @Test
    public void connectingToAClosedPortFails() throws IOException {
        int port = server.getLocalPort();
        server.close();
        try {
            new Telnet("127.0.0.1", port).connect();
            fail("connected to a closed port");
        } catch (TelnetException e) {
            // The connect failure is wrapped in a TelnetException, with the socket's IOException
            // as its cause.
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    @Test
    public void terminalNegotiatesReportsAndExchangesText() throws Exception {
        // Thirty rows and 100 columns; the window size reports below are derived from these
        // numbers.
        final Terminal t = new Terminal("vt100", "127.0.0.1", server.getLocalPort(), 30, 100, 10);
        final Semaphore printed = new Semaphore(0);
        t.addObserver(new TerminalAdapter() {
            @Override
            public void onCellEvent(CellEvent e) {
                printed.release();
            }
        });
        t.connect();
        Socket peer = server.accept();
        // Without this read timeout, a reply the client never sends would block expect forever.
        peer.setSoTimeout(5000);
        InputStream in = peer.getInputStream();

        // ECHO, TTYPE, NAWS accepted; SGA only from the server; others refused
        peer.getOutputStream().write(bytes(255, 253, 1, 255, 253, 24, 255, 253, 31, 255, 253, 3, 255, 253, 5,
            255, 254, 24, 255, 251, 1, 255, 251, 3, 255, 251, 5, 255, 252, 1, 255, 252, 24,
            255, 250, 24, 1, 255, 240, 255, 250, 31, 255, 240));
        // The window size is sent as columns, then rows, each in two bytes: 0,100 for the 100
        // columns and 0,30 for the 30 rows.
        byte[] windowSize = bytes(255, 250, 31, 0, 100, 0, 30, 255, 240);
        // Replies follow the order of the requests, and the window size is sent right after the
        // reply accepting option 31, before the refusals of options 3 and 5.
        expect(in, bytes(255, 251, 1, 255, 251, 24, 255, 251, 31));
        expect(in, windowSize);
        expect(in, bytes(255, 252, 3, 255, 252, 5, 255, 252, 24, 255, 253, 1, 255, 253, 3, 255, 254, 5,
            255, 254, 1, 255, 254, 24));
        // The request 24,1 is answered with 24,0 and the terminal name. The empty subnegotiation
        // for 31 then draws the window size a second time.
        expect(in, bytes(255, 250, 24, 0, "vt100", 255, 240));
        expect(in, windowSize);

        // host text lands in the screen; DSR 6 is answered with the cursor position
        peer.getOutputStream().write(bytes("ab\u001b[6n\r\ncd"));
        // The cursor report is 1-based: after "ab" the cursor sits on row 1, column 3.
        expect(in, bytes("\u001b[1;3R"));
        // Waits for one cell event per printed character: a, b, c and d.
        assertTrue(printed.tryAcquire(4, 5, TimeUnit.SECONDS));
        assertEquals('b', t.getScreen().getCell(1, 2).getValue());
        assertEquals('c', t.getScreen().getCell(2, 1).getValue());
        assertEquals('d', t.getScreen().getCell(2, 2).getValue());

        t.send("ls\r");
        t.send('x');
        expect(in, bytes("ls\rx"));
        t.disconnect();
        // The client's disconnect closes the connection, so the peer reads end of stream.
        assertEquals(-1, in.read());
        peer.close();
    }
}
