/*
 * Immutable record of the written cell's position. accept hands the event back to the listener's
 * onCellEvent, so a listener reaches its handler without type checks.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

/** A character was written to the cell at (row, column). */
public class CellEvent implements TerminalEvent {

    private final int row;
    private final int column;

    public CellEvent(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public void accept(TerminalListener terminalListener) {
        terminalListener.onCellEvent(this);
    }
}
