/*
 * Singleton for the escape character. Receiving it has the terminal open a new sequence, and
 * sending it transmits a single 0x1B to the host.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/** ESC (0x1B): starts an escape sequence. */
public class ESCCommand implements ControlCommand {

    private static final ESCCommand INSTANCE = new ESCCommand();

    private ESCCommand() {
    }

    public static ESCCommand getInstance() {
        return INSTANCE;
    }

    public void execute(int[] values, Terminal terminal) {
        terminal.newSequence();
    }

    public void send(int[] values, Terminal terminal) {
        terminal.send('\u001b');
    }
}
