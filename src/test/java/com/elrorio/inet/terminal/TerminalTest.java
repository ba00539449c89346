package com.elrorio.inet.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.telnet.Telnet;
import com.elrorio.inet.telnet.TelnetDataReceivedEvent;
import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Emulation: host text fed through dataReceived, no connection. */
public class TerminalTest {

    private static final String ESC = "\u001b";

    private Terminal t;
    private final List<String> events = new ArrayList<String>();

    private void open(int rows, int cols) {
        t = new Terminal("vt100", "127.0.0.1", 1, rows, cols, 10);
        events.clear();
        t.addObserver(new TerminalAdapter() {
            @Override
            public void onCellEvent(CellEvent e) {
                events.add("cell " + e.getRow() + "," + e.getColumn());
            }

            @Override
            public void onCommandEvent(CommandEvent e) {
                events.add("cmd " + e.getCanonicalForm());
            }

            @Override
            public void onExceptionEvent(ExceptionEvent e) {
                events.add("exception " + e.getException().getClass().getSimpleName());
            }
        });
    }

    private void feed(String data) {
        t.dataReceived(new TelnetDataReceivedEvent(new Telnet("127.0.0.1", 1), data));
    }

    /** The row's text without trailing blanks. */
    private String row(int r) {
        StringBuilder b = new StringBuilder();
        for (int c = 1; c <= t.getScreen().getMaxCol(); c++) {
            b.append(t.getScreen().getCell(r, c).getValue());
        }
        return b.toString().replaceAll(" +$", "");
    }

    private String rows() {
        StringBuilder b = new StringBuilder();
        for (int r = 1; r <= t.getScreen().getMaxRow(); r++) {
            b.append(row(r)).append('|');
        }
        return b.toString();
    }

    private void assertCursor(int r, int c) {
        assertEquals("row", r, t.getScreen().getCursor().row());
        assertEquals("column", c, t.getScreen().getCursor().column());
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void textControlsAndEvents() {
        open(24, 80);
        feed("AB");
        assertEquals("AB", row(1));
        assertCursor(1, 3);
        assertEquals(Arrays.asList("cell 1,1", "cell 1,2"), events);

        events.clear();
        feed("\r\n\u0007C");
        assertEquals("C", row(2));
        assertCursor(2, 2);
        assertEquals(Arrays.asList("cmd \r", "cmd \n", "cmd \u0007", "cell 2,1"), events);

        // LNM off: LF keeps the column; on again: LF returns to column 1
        feed(ESC + "[20l");
        assertFalse(t.isLNMMode());
        feed("\nD");
        assertEquals(" D", row(3));
        feed(ESC + "[20h\nE");
        assertTrue(t.isLNMMode());
        assertEquals("E", row(4));

        // no connection: sending reports the failure as an event
        events.clear();
        t.send("x");
        assertEquals(Arrays.asList("exception IOException"), events);
        assertTrue(t.getException() instanceof IOException);
    }

    @Test
    public void unknownAndCancelledSequencesPrintNothing() {
        open(24, 80);
        feed("ab" + ESC + "[5;5H" + ESC + "7c");
        assertEquals("abc", row(1));
        assertCursor(1, 4);
        assertTrue(events.contains("cmd " + ESC + "[H"));
        assertTrue(events.contains("cmd " + ESC + "7"));

        // CAN and SUB abandon the sequence; its final byte is then text
        feed(ESC + "[2\u0018J" + ESC + "[\u001aK");
        assertEquals("abcJK", row(1));
    }

    @Test
    public void eraseInDisplayAndLine() {
        String text = "abcd\r\nefgh\r\nijkl\r" + ESC + "ME"; // cursor ends at (2,2)
        open(3, 10);
        feed(text + ESC + "[J");
        assertEquals("abcd|E||", rows());
        open(3, 10);
        feed(text + ESC + "[1J");
        assertEquals("|  gh|ijkl|", rows());
        assertCursor(2, 2);
        feed(ESC + "[2J");
        assertEquals("|||", rows());
        assertCursor(2, 2);

        open(1, 10);
        feed("abcd\rxy" + ESC + "[K");
        assertEquals("xy", row(1));
        open(1, 10);
        feed("abcd\rxy" + ESC + "[1K");
        assertEquals("   d", row(1));
        feed(ESC + "[2K");
        assertEquals("", row(1));
        assertCursor(1, 3);
    }

    @Test
    public void indexNextLineAndReverseIndexScroll() {
        open(3, 10);
        feed("a\r\nb\r\nc" + ESC + "D");
        assertEquals("b|c||", rows());
        assertCursor(3, 2);
        feed("d" + ESC + "E");
        assertEquals("c| d||", rows());
        assertCursor(3, 1);
        feed(ESC + "M" + ESC + "M");
        assertCursor(1, 1);
        feed(ESC + "Mx");
        assertEquals("x|c| d|", rows());
        assertCursor(1, 2);
    }

    @Test
    public void tabStopsSetAndCleared() {
        open(24, 80);
        feed("\t");
        assertCursor(1, 80); // no stops yet
        feed("\r1234" + ESC + "H5678" + ESC + "H\r\t");
        assertCursor(1, 5);
        feed("\t");
        assertCursor(1, 9);
        feed("\n\t\tx"); // stops belong to the columns
        assertEquals(repeat(' ', 8) + "x", row(2));
        feed("\r\t" + ESC + "[g\r\t");
        assertCursor(2, 9);
        feed(ESC + "[3g\r\t");
        assertCursor(2, 80);
    }

    @Test
    public void autowrapFillsTheWholeRow() {
        open(3, 80);
        feed(ESC + "[?7h");
        assertTrue(t.isAutoWrapMode());
        feed(repeat('x', 80));
        assertEquals(repeat('x', 80), row(1));
        assertCursor(1, 80);
        feed("y");
        assertEquals("y", row(2));
        feed("\r" + repeat('z', 80) + "\r\nw");
        assertEquals(repeat('z', 80) + "|w|", rows().substring(rows().indexOf('|') + 1));
        feed("\r" + repeat('u', 80) + "\r\tX"); // moving away and back ends the pending wrap
        assertEquals(repeat('u', 79) + "X", row(3));
        feed(ESC + "[1mY"); // a sequence that leaves the cursor keeps it
        assertEquals("Y", row(3));

        feed(ESC + "[?7l" + "\r" + repeat('v', 81));
        assertFalse(t.isAutoWrapMode());
        assertEquals(repeat('v', 80), row(3));
        assertCursor(3, 80);
    }

    @Test
    public void vt52ModeErasesAndSwitchesToGraphics() {
        open(3, 10);
        feed("abcd\r\nefgh\r\nijkl\r" + ESC + "M" + ESC + "[?2l");
        assertSame(VT52Set.getInstance(), t.getCommandSet());
        feed("E" + ESC + "[K"); // an ANSI sequence is nothing here
        assertEquals("abcd|Efgh|ijkl|", rows());
        feed(ESC + "K");
        assertEquals("abcd|E|ijkl|", rows());
        feed("\r" + ESC + "J");
        assertEquals("abcd|||", rows());
        feed(ESC + "Fq");
        assertSame(SpecialGraphic.getInstance(), t.getCharSet());
        assertEquals("\u2500", row(2));
    }

    @Test
    public void designatedSetsInvokedByShiftInAndOut() {
        open(1, 20);
        feed("q\u000eq\u000fq"); // G1 is special graphics from the start
        assertEquals("q\u2500q", row(1));
        feed(ESC + "(0q"); // designating alone changes nothing shown
        assertSame(USAscii.getInstance(), t.getCharSet());
        feed("\u000fjx~" + ESC + "(B\u000fq");
        feed(ESC + ")B\u000eq" + ESC + ")0\u000eq\u000f");
        assertEquals("q\u2500qq\u2518\u2502\u00b7qq\u2500", row(1));
        assertSame(USAscii.getInstance(), t.getCharSet());
    }
}
