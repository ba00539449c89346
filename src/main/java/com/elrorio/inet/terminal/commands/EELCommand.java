/*
 * Erases the cursor's line from the cursor column up to the last column, by passing the cursor
 * column and getMaxCol to Screen.eraseLine. Parameters are ignored in both directions, and send
 * always writes the fixed CANONICAL_FORM.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EELCommand implements ControlCommand {

    public static final String CANONICAL_FORM;
    private static final EELCommand instance;

    public static EELCommand getInstance() {
        return instance;
    }

    private EELCommand() {
    }

    public void execute(int[] values, Terminal terminal) {
        Screen screen = terminal.getScreen();
        screen.eraseLine(screen.getCursor().column(), screen.getMaxCol());
    }

    public void send(int[] values, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

    static {
        CANONICAL_FORM = "".intern();
        instance = new EELCommand();
    }
}
