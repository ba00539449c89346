/*
 * Executing asks the screen cursor to scroll down, the counterpart of INDCommand's scrollUp, and
 * send writes CANONICAL_FORM. The class also owns the public static bypass flag that the parameter
 * loops and erase switches in the other commands read.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class RICommand implements ControlCommand {

    public static final String CANONICAL_FORM;
    private static final RICommand instance;
    /**
     * Set to false in the static initializer and written by none of these commands; while it is
     * false, every parameter loop handles all values and every erase switch case breaks.
     */
    public static boolean bypass;

    public static RICommand getInstance() {
        return instance;
    }

    private RICommand() {
    }

    public void execute(int[] values, Terminal terminal) {
        terminal.getScreen().getCursor().scrollDown();
    }

    public void send(int[] values, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

    static {
        bypass = false;
        CANONICAL_FORM = "".intern();
        instance = new RICommand();
    }
}
