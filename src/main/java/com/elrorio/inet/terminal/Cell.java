/*
 * Holds a character and its rendition for one screen position, blank by default. The tab-stop flag
 * lives in the tabStops array at this cell's index, so every cell built with the same array and
 * index sees the same stop.
 */
package com.elrorio.inet.terminal;

/** One character position of a {@link Screen}. */
public class Cell {

    private final boolean[] tabStops;
    private final int index;
    private char value = ' ';
    private CellAttributes attributes = CellAttributes.getInstance();

    /** A blank cell in column {@code index + 1}; {@code tabStops} holds the stops of the screen's columns. */
    Cell(boolean[] tabStops, int index) {
        this.tabStops = tabStops;
        this.index = index;
    }

    public char getValue() {
        return value;
    }

    public void setValue(char value) {
        this.value = value;
    }

    public void setAttributes(CellAttributes attributes) {
        this.attributes = attributes;
    }

    public boolean isTabstop() {
        return tabStops[index];
    }

    /** Sets or clears the tab stop of this cell's column. */
    public void setTabstop(boolean on) {
        tabStops[index] = on;
    }

    /**
     * Copies the character and the rendition only; the tab stop stays with the column.
     */
    void copy(Cell other) {
        value = other.value;
        attributes = other.attributes;
    }

    void clear() {
        value = ' ';
        // Resets to the shared default rendition, as in a new cell.
        attributes = CellAttributes.getInstance();
    }
}
