/*
 * Switches the terminal to the SpecialGraphic character set singleton when executed, ignoring any
 * parameters. send also ignores its parameters and writes the fixed CANONICAL_FORM, so the command
 * carries no numeric arguments in either direction.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

public class GMCommand implements ControlCommand {

    public static final String CANONICAL_FORM;
    private static final GMCommand instance;

    public static GMCommand getInstance() {
        return instance;
    }

    private GMCommand() {
    }

    public void execute(int[] values, Terminal terminal) {
        terminal.setCharSet(SpecialGraphic.getInstance());
    }

    public void send(int[] values, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

    static {
        CANONICAL_FORM = "".intern();
        instance = new GMCommand();
    }
}
