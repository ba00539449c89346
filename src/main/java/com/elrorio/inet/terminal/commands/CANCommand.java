/*
 * Stateless singleton that, when received, has the terminal drop the escape sequence in progress.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/** CAN (0x18), also SUB (0x1A): abandons the escape sequence in progress. */
public class CANCommand implements ControlCommand {

    private static final CANCommand INSTANCE = new CANCommand();

    private CANCommand() {
    }

    public static CANCommand getInstance() {
        return INSTANCE;
    }

    public void execute(int[] values, Terminal terminal) {
        terminal.breakSequence();
    }

    public void send(int[] values, Terminal terminal) {
        // Always transmits CAN, 0x18, even though the same command also stands for SUB.
        terminal.send('\u0018');
    }
}
