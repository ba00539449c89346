/*
 * Recognizes yEnc control lines by their prefix and applies the per-byte yEnc transforms: a shift
 * of 42 for every byte and an escape shift of 64 for critical ones, each wrapped into 0 to 255.
 */
package com.elrorio.inet.util;

/**
 * yEnc line tests and character transforms.
 */
final class YEncUtil {

    private YEncUtil() {
    }

    static boolean isHeader(char[] line) {
        return new String(line).startsWith("=ybegin ");
    }

    static boolean isTrailer(char[] line) {
        return new String(line).startsWith("=yend ");
    }

    static boolean isPart(char[] line) {
        return new String(line).startsWith("=ypart ");
    }

    static int yDecode(char c) {
        // Masking wraps below zero: char 10 decodes to (10 - 42) & 0xFF = 224.
        return (c - 42) & 0xFF;
    }

    static char yEncode(char c) {
        // Wraps at 256, so 214 encodes to 0, which yShouldEscape then flags.
        return (char) ((c + 42) & 0xFF);
    }

    static boolean yShouldEscape(char c, int linePos, int maxLen) {
        return c == 0 || c == '\n' || c == '\r' || c == '=';
    }

    static char yEscape(char c) {
        // An escaped 0 becomes 64, and '=' (61) becomes 125.
        return (char) ((c + 64) & 0xFF);
    }
}
