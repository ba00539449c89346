/*
 * Builds the cursor position report ESC [ row ; column R and sends it to the host. Receiving a
 * report changes nothing, so execute is empty.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

/** Cursor position report: ESC [ row ; column R. */
public class CPRCommand implements ControlCommand {

    private static final CPRCommand INSTANCE = new CPRCommand();

    private CPRCommand() {
    }

    public static CPRCommand getInstance() {
        return INSTANCE;
    }

    public void execute(int[] values, Terminal terminal) {
    }

    /** Reports the given values, or the cursor's row and column when there are none. */
    public void send(int[] values, Terminal terminal) {
        StringBuilder report = new StringBuilder("\u001b[");
        // Null and empty values both fall back to the live cursor, so row 5, column 12 gives
        // ESC[5;12R.
        if (values == null || values.length == 0) {
            Screen.Cursor cursor = terminal.getScreen().getCursor();
            report.append(cursor.row()).append(';').append(cursor.column());
        } else {
            // Given values are joined with semicolons in order: {3, 7} gives ESC[3;7R, and a
            // single value gets no semicolon.
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    report.append(';');
                }
                report.append(values[i]);
            }
        }
        terminal.send(report.append('R').toString());
    }
}
