/*
 * Line feed as a stateless singleton. It steps the cursor down a row, and on the last row the page
 * scrolls up instead.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

/** LF (0x0A): to the next line, scrolling at the bottom; also to column 1 in line feed/new line mode. */
public class LFCommand implements ControlCommand {

    private static final LFCommand INSTANCE = new LFCommand();

    private LFCommand() {
    }

    public static LFCommand getInstance() {
        return INSTANCE;
    }

    public void execute(int[] values, Terminal terminal) {
        Screen.Cursor cursor = terminal.getScreen().getCursor();
        cursor.scrollUp();
        // The row move comes first and the column reset follows, so in LNM mode a feed on the last
        // row both scrolls and lands at column 1.
        if (terminal.isLNMMode()) {
            cursor.moveHome();
        }
    }

    public void send(int[] values, Terminal terminal) {
        terminal.send('\n');
    }
}
