/*
 * Identity character set: encode returns its argument unchanged, and one shared instance is handed
 * out.
 */
package com.elrorio.inet.terminal;

/** The ASCII set: every character shows as itself. */
public class USAscii implements CharacterSet {

    private static final USAscii INSTANCE = new USAscii();

    private USAscii() {
    }

    public static USAscii getInstance() {
        return INSTANCE;
    }

    public char encode(char c) {
        return c;
    }
}
