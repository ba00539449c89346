/*
 * Marks the cell under the cursor as a tab stop by setting its tabstop flag to true, and ignores
 * parameters. The flag lives on the screen cell rather than in this singleton, and send always
 * writes CANONICAL_FORM.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class HTSCommand implements ControlCommand {

    public static final String CANONICAL_FORM;
    private static final HTSCommand instance;

    public static HTSCommand getInstance() {
        return instance;
    }

    private HTSCommand() {
    }

    public void execute(int[] values, Terminal terminal) {
        terminal.getScreen().getCursor().getCell().setTabstop(true);
    }

    public void send(int[] values, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

    static {
        CANONICAL_FORM = "".intern();
        instance = new HTSCommand();
    }
}
