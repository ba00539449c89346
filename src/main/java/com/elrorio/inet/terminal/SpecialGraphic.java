/*
 * Maps characters to the DEC Special Graphics glyphs through a fixed table and passes every other
 * character through unchanged. One shared instance serves all callers.
 */
package com.elrorio.inet.terminal;

/** The DEC Special Graphics set: 0x5F-0x7E show as line-drawing and other symbols. */
public class SpecialGraphic implements CharacterSet {

    private static final SpecialGraphic INSTANCE = new SpecialGraphic();

    /** The characters for 0x5F ('_') to 0x7E ('~'). */
    private static final char[] GRAPHICS = {
        '\u00a0', '\u25c6', '\u2592', '\u2409', '\u240c', '\u240d', '\u240a', '\u00b0',
        '\u00b1', '\u2424', '\u240b', '\u2518', '\u2510', '\u250c', '\u2514', '\u253c',
        '\u23ba', '\u23bb', '\u2500', '\u23bc', '\u23bd', '\u251c', '\u2524', '\u2534',
        '\u252c', '\u2502', '\u2264', '\u2265', '\u03c0', '\u2260', '\u00a3', '\u00b7'
    };

    private SpecialGraphic() {
    }

    public static SpecialGraphic getInstance() {
        return INSTANCE;
    }

    public char encode(char c) {
        if (c >= 0x5f && c <= 0x7e) {
            // The table has 32 entries, one per code from 0x5F to 0x7E, so subtracting 0x5F gives
            // indexes 0 to 31.
            return GRAPHICS[c - 0x5f];
        }
        return c;
    }
}
