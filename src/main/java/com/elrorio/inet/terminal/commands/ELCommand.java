/*
 * Erases parts of the cursor's line from numeric parameters and encodes parameters into an
 * outgoing sequence ending in 'K', in the same shape as EDCommand. execute treats a null or empty
 * list as parameter 0 and otherwise applies each value in order through eraseLine. eraseLine reads
 * the cursor column and screen width once, then picks a column range: 0 runs from the cursor to
 * the width, 1 from column 1 to the cursor, and 2 covers the full line.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class ELCommand implements ControlCommand {

    public static final String CANONICAL_FORM;
    private static final ELCommand instance;
    private static final String prefix;

    public static ELCommand getInstance() {
        return instance;
    }

    private ELCommand() {
    }

    public void execute(int[] values, Terminal terminal) {
        if (values == null || values.length == 0) {
            eraseLine(0, terminal);
        } else {
            for (int i = 0; i < values.length; i++) {
                eraseLine(values[i], terminal);
                if (RICommand.bypass) {
                    break;
                }
            }
        }
    }

    public void send(int[] values, Terminal terminal) {
        // A null or empty list sends CANONICAL_FORM; otherwise {1, 2} becomes prefix + "1;2" +
        // 'K'.
        if (values == null || values.length == 0) {
            terminal.send(CANONICAL_FORM);
        } else {
            StringBuffer command = new StringBuffer(prefix);
            for (int i = 0; i < values.length; i++) {
                command.append(values[i]);
                if (RICommand.bypass) {
                    break;
                }
                if (i < values.length - 1) {
                    command.append(';');
                }
            }
            command.append('K');
            terminal.send(command.toString());
        }
    }

    private void eraseLine(int opcode, Terminal terminal) {
        Screen screen = terminal.getScreen();
        // Ranges start at column 1; with the cursor at column 10 and a width of 80, case 0 passes
        // (10, 80), case 1 passes (1, 10) and case 2 passes (1, 80).
        int column = screen.getCursor().column();
        int width = screen.getMaxCol();
        // Values outside 0 to 2 erase nothing, and the same fall-through as in
        // EDCommand.eraseDisplay applies when RICommand.bypass is true.
        switch (opcode) {
            case 0: {
                screen.eraseLine(column, width);
                if (!RICommand.bypass) break;
            }
            case 1: {
                screen.eraseLine(1, column);
                if (!RICommand.bypass) break;
            }
            case 2: {
                screen.eraseLine(1, width);
                break;
            }
        }
    }

    static {
        prefix = "".intern();
        CANONICAL_FORM = "".intern();
        instance = new ELCommand();
    }
}
