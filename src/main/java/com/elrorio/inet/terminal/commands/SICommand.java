package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/** SI (0x0F): invokes the G0 set. */
public class SICommand implements ControlCommand {

    private static final SICommand INSTANCE = new SICommand();

    private SICommand() {
    }

    public static SICommand getInstance() {
        return INSTANCE;
    }

    public void execute(int[] values, Terminal terminal) {
        terminal.setCharSet(terminal.getG0());
    }

    public void send(int[] values, Terminal terminal) {
        terminal.send('\u000f');
    }
}
