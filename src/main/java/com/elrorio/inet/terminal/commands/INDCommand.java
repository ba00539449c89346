/*
 * Executing asks the screen cursor to scroll up without using any parameters, and send writes the
 * fixed CANONICAL_FORM. NELCommand makes the same scrollUp call and then moves home, while
 * RICommand calls scrollDown instead.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class INDCommand implements ControlCommand {

    public static final String CANONICAL_FORM;
    private static final INDCommand instance;

    public static INDCommand getInstance() {
        return instance;
    }

    private INDCommand() {
    }

    public void execute(int[] values, Terminal terminal) {
        terminal.getScreen().getCursor().scrollUp();
    }

    public void send(int[] values, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

    static {
        CANONICAL_FORM = "".intern();
        instance = new INDCommand();
    }
}
