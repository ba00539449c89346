/*
 * Erases the screen by calling Screen.erase with the maximum row and column, the same call
 * EDCommand makes for parameter 0. Parameters are ignored, send always writes CANONICAL_FORM, and
 * the singleton keeps no state of its own.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EESCommand implements ControlCommand {

    public static final String CANONICAL_FORM;
    private static final EESCommand instance;

    public static EESCommand getInstance() {
        return instance;
    }

    private EESCommand() {
    }

    public void execute(int[] values, Terminal terminal) {
        Screen screen = terminal.getScreen();
        screen.erase(screen.getMaxRow(), screen.getMaxCol());
    }

    public void send(int[] values, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

    static {
        CANONICAL_FORM = "".intern();
        instance = new EESCommand();
    }
}
