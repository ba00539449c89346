/*
 * Horizontal tab as a stateless singleton that moves the cursor right across the screen's tab
 * stops.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

/** HT (0x09): to the next tab stop, or to the last column if there is none. */
public class HTCommand implements ControlCommand {

    private static final HTCommand INSTANCE = new HTCommand();

    private HTCommand() {
    }

    public static HTCommand getInstance() {
        return INSTANCE;
    }

    public void execute(int[] values, Terminal terminal) {
        Screen screen = terminal.getScreen();
        Screen.Cursor cursor = screen.getCursor();
        // Always moves at least once, so a tab from a stop reaches the next stop. With stops at 9
        // and 17, a cursor at 9 lands on 17.
        do {
            cursor.moveRight(1);
        } while (!cursor.getCell().isTabstop() && cursor.column() < screen.getMaxCol());
    }

    public void send(int[] values, Terminal terminal) {
        terminal.send('\t');
    }
}
