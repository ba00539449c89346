/*
 * Runs a cursor scrollUp followed by moveHome, which is the step INDCommand performs plus a return
 * home. Parameters are ignored, and send always writes CANONICAL_FORM.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class NELCommand implements ControlCommand {

    public static final String CANONICAL_FORM;
    private static final NELCommand instance;

    public static NELCommand getInstance() {
        return instance;
    }

    private NELCommand() {
    }

    public void execute(int[] values, Terminal terminal) {
        // The cursor is fetched once, so both calls act on the same Screen.Cursor object.
        Screen.Cursor cursor = terminal.getScreen().getCursor();
        cursor.scrollUp();
        cursor.moveHome();
    }

    public void send(int[] values, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

    static {
        CANONICAL_FORM = "".intern();
        instance = new NELCommand();
    }
}
