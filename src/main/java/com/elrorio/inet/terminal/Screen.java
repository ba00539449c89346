/*
 * Holds a page of rows by cols cells and a cursor that moves over it using 1-based positions. When
 * the cursor steps past the top or bottom row, the page scrolls. Lines pushed off the top go into
 * a bounded history queue. Lines pushed off the bottom are dropped. Every cell is built with a
 * reference to the screen's single tabStops array and its own column, so clearing tabs affects
 * every line at once, including lines made later by scrolling.
 */
package com.elrorio.inet.terminal;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * The character cells of a terminal page with its cursor. Rows and columns count from 1. Lines that
 * scroll off the top are kept, up to {@code history} of them. Tab stops belong to the columns.
 */
public class Screen {

    private final int rows;
    private final int cols;
    private final int history;
    private final boolean[] tabStops;
    private final Cell[][] cells;
    /**
     * Oldest line first. scrollPageUp appends at the end and trims the front, so the size never
     * exceeds history.
     */
    private final LinkedList<Cell[]> scrolledOff = new LinkedList<Cell[]>();
    private final Cursor cursor = new Cursor();
    private boolean originMode;

    public Screen(int rows, int cols, int history) {
        this.rows = rows;
        this.cols = cols;
        this.history = history;
        tabStops = new boolean[cols];
        cells = new Cell[rows][];
        for (int r = 0; r < rows; r++) {
            cells[r] = newLine();
        }
    }

    public Screen(Screen other) {
        // The delegated constructor allocates fresh tabStops and cells, so the copy shares no
        // arrays with the other screen. Only their contents are copied in below.
        this(other.rows, other.cols, other.history);
        System.arraycopy(other.tabStops, 0, tabStops, 0, cols);
        for (int r = 0; r < rows; r++) {
            copyLine(other.cells[r], cells[r]);
        }
        for (Cell[] line : other.scrolledOff) {
            // Each history line is copied into a new line built against this screen's own
            // tabStops.
            scrolledOff.add(copyLine(line, newLine()));
        }
        cursor.row = other.cursor.row;
        cursor.column = other.cursor.column;
        originMode = other.originMode;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public int getMaxCol() {
        return cols;
    }

    public int getMaxRow() {
        return rows;
    }

    public Cell getCell(int row, int col) {
        // Converts 1-based positions to array indexes, so a row or column of 0, or one beyond the
        // page, throws ArrayIndexOutOfBoundsException.
        return cells[row - 1][col - 1];
    }

    /** Blanks every cell. */
    public void erase() {
        for (Cell[] line : cells) {
            for (Cell cell : line) {
                cell.clear();
            }
        }
    }

    /** Blanks the cells from the cursor to (row, col), both included, in either direction. */
    public void erase(int row, int col) {
        // Both ends become row-major offsets, so the range can cross rows. With 80 columns, a
        // cursor at (2,5) and a target of (1,1) give from 84 and to 0, so all of row 1 and columns
        // 1 to 5 of row 2 are blanked.
        int from = (cursor.row - 1) * cols + cursor.column - 1;
        int to = (row - 1) * cols + col - 1;
        for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
            cells[i / cols][i % cols].clear();
        }
    }

    /** Blanks the columns from..to (both included) of the cursor's row. */
    public void eraseLine(int from, int to) {
        for (int c = from; c <= to; c++) {
            cells[cursor.row - 1][c - 1].clear();
        }
    }

    public void setOriginMode(boolean on) {
        originMode = on;
    }

    public void clearTabs() {
        Arrays.fill(tabStops, false);
    }

    private Cell[] newLine() {
        Cell[] line = new Cell[cols];
        for (int c = 0; c < cols; c++) {
            line[c] = new Cell(tabStops, c);
        }
        return line;
    }

    private static Cell[] copyLine(Cell[] from, Cell[] to) {
        for (int c = 0; c < to.length; c++) {
            to[c].copy(from[c]);
        }
        return to;
    }

    private void scrollPageUp() {
        Cell[] top = cells[0];
        // Shifts the row references, so the old top line object itself goes to history, and the
        // bottom gets a fresh blank line.
        System.arraycopy(cells, 1, cells, 0, rows - 1);
        cells[rows - 1] = newLine();
        if (history > 0) {
            scrolledOff.addLast(top);
            if (scrolledOff.size() > history) {
                scrolledOff.removeFirst();
            }
        }
    }

    private void scrollPageDown() {
        System.arraycopy(cells, 0, cells, 1, rows - 1);
        cells[0] = newLine();
    }

    /** The active position. */
    public class Cursor {

        private int row = 1;
        private int column = 1;

        public int row() {
            return row;
        }

        public int column() {
            return column;
        }

        /** Moves n columns right, stopping at the last column. */
        public void moveRight(int n) {
            column = Math.min(column + n, cols);
        }

        /** Moves to column 1 of the current row. */
        public void moveHome() {
            column = 1;
        }

        /** Moves down one row; on the last row the page scrolls up instead. */
        public void scrollUp() {
            if (row < rows) {
                row++;
            } else {
                scrollPageUp();
            }
        }

        /** Moves up one row; on the first row the page scrolls down instead. */
        public void scrollDown() {
            if (row > 1) {
                row--;
            } else {
                scrollPageDown();
            }
        }

        public Cell getCell() {
            return cells[row - 1][column - 1];
        }
    }
}
