/*
 * Carriage return as a stateless singleton. execute moves the cursor to column 1 without changing
 * its row, and send transmits a bare CR.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/** CR (0x0D): to column 1. */
public class CRCommand implements ControlCommand {

    private static final CRCommand INSTANCE = new CRCommand();

    private CRCommand() {
    }

    public static CRCommand getInstance() {
        return INSTANCE;
    }

    public void execute(int[] values, Terminal terminal) {
        terminal.getScreen().getCursor().moveHome();
    }

    public void send(int[] values, Terminal terminal) {
        terminal.send('\r');
    }
}
