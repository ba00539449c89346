/*
 * A singleton with a private constructor, so every cell's attributes are the same instance and
 * compare equal by reference.
 */
package com.elrorio.inet.terminal;

/** The rendition of a cell; only the default rendition exists. */
public class CellAttributes {

    private static final CellAttributes INSTANCE = new CellAttributes();

    private CellAttributes() {
    }

    public static CellAttributes getInstance() {
        return INSTANCE;
    }
}
