/*
 * Answers report requests and builds the matching outgoing sequence as a stateless singleton
 * command. execute walks the parameter list and hands each value to sendReport, which writes a
 * fixed reply for 5 and delegates 6 to the CPRCommand singleton's send with no values. send works
 * in the other direction, turning values into a prefix, semicolon-separated numbers and a closing
 * 'n'. Both loops stop after the current value once RICommand.bypass is set.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class DSRCommand implements ControlCommand {

    public static final String CANONICAL_FORM;
    private static final DSRCommand instance;
    private static final String[] sequences;

    public static DSRCommand getInstance() {
        return instance;
    }

    private DSRCommand() {
    }

    public void execute(int[] values, Terminal terminal) {
        // A null or empty list sends nothing, unlike send, which falls back to CANONICAL_FORM.
        if (values == null || values.length <= 0) {
            return;
        }
        for (int i = 0; i < values.length; i++) {
            sendReport(values[i], terminal);
            if (RICommand.bypass) {
                break;
            }
        }
    }

    public void send(int[] values, Terminal terminal) {
        if (values == null || values.length == 0) {
            terminal.send(CANONICAL_FORM);
        } else {
            // For values {5, 6} the text is sequences[0], then "5;6", then 'n'; no semicolon
            // follows the last value.
            StringBuffer command = new StringBuffer(sequences[0]);
            for (int i = 0; i < values.length; i++) {
                command.append(values[i]);
                if (RICommand.bypass) {
                    break;
                }
                if (i < values.length - 1) {
                    command.append(';');
                }
            }
            command.append('n');
            terminal.send(command.toString());
        }
    }

    private void sendReport(int opcode, Terminal terminal) {
        // Opcodes other than 5 and 6 match no case and are ignored.
        switch (opcode) {
            case 5: {
                terminal.send(sequences[1]);
                break;
            }
            case 6: {
                CPRCommand.getInstance().send(null, terminal);
                break;
            }
        }
    }

    static {
        sequences = new String[]{"".intern(), "".intern()};
        CANONICAL_FORM = "".intern();
        instance = new DSRCommand();
    }
}
