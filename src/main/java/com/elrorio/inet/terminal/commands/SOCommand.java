package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/** SO (0x0E): invokes the G1 set. */
public class SOCommand implements ControlCommand {

    private static final SOCommand INSTANCE = new SOCommand();

    private SOCommand() {
    }

    public static SOCommand getInstance() {
        return INSTANCE;
    }

    public void execute(int[] values, Terminal terminal) {
        terminal.setCharSet(terminal.getG1());
    }

    public void send(int[] values, Terminal terminal) {
        terminal.send('\u000e');
    }
}
