/*
 * Clears parts of the screen from numeric parameters, and can encode the same parameters back into
 * an outgoing sequence ending in 'J'. execute treats a missing list as parameter 0 and otherwise
 * applies each value in order through eraseDisplay. eraseDisplay maps 0, 1 and 2 to three
 * different Screen.erase calls. The singleton holds no state of its own and reads the screen from
 * the Terminal passed in.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EDCommand implements ControlCommand {

    public static final String CANONICAL_FORM;
    private static final EDCommand instance;
    private static final String prefix;

    public static EDCommand getInstance() {
        return instance;
    }

    private EDCommand() {
    }

    public void execute(int[] values, Terminal terminal) {
        // Null or empty means parameter 0, so a bare sequence erases with (maxRow, maxCol).
        if (values == null || values.length == 0) {
            eraseDisplay(0, terminal);
        } else {
            for (int i = 0; i < values.length; i++) {
                eraseDisplay(values[i], terminal);
                if (RICommand.bypass) {
                    break;
                }
            }
        }
    }

    public void send(int[] values, Terminal terminal) {
        if (values == null || values.length == 0) {
            terminal.send(CANONICAL_FORM);
        } else {
            // Encoding mirrors DSRCommand.send, so {0, 2} becomes prefix + "0;2" + 'J'.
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
            command.append('J');
            terminal.send(command.toString());
        }
    }

    private void eraseDisplay(int opcode, Terminal terminal) {
        Screen screen = terminal.getScreen();
        // Values outside 0 to 2 erase nothing. While RICommand.bypass is false, each case breaks
        // on its own; when it is true, case 0 falls through into cases 1 and 2, so all three
        // erasures run.
        switch (opcode) {
            case 0: {
                screen.erase(screen.getMaxRow(), screen.getMaxCol());
                if (!RICommand.bypass) break;
            }
            case 1: {
                screen.erase(1, 1);
                if (!RICommand.bypass) break;
            }
            case 2: {
                screen.erase();
                break;
            }
        }
    }

    static {
        prefix = "".intern();
        CANONICAL_FORM = "".intern();
        instance = new EDCommand();
    }
}
