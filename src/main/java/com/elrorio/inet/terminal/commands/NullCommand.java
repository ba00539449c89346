/*
 * Stateless singleton whose execute and send both do nothing. Receiving or sending it leaves the
 * terminal and the host untouched.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/** The command for keys a command set does not hold: does nothing. */
public class NullCommand implements ControlCommand {

    private static final NullCommand INSTANCE = new NullCommand();

    private NullCommand() {
    }

    public static NullCommand getInstance() {
        return INSTANCE;
    }

    public void execute(int[] values, Terminal terminal) {
    }

    public void send(int[] values, Terminal terminal) {
    }
}
