/*
 * Converts between bytes and strings in a named charset, and strips matching delimiters from both
 * ends of a string.
 */
package com.elrorio.util;

import java.io.UnsupportedEncodingException;

public final class StringTools {

    private StringTools() {
    }

    public static String newString(byte[] bytes, String charset) throws UnsupportedEncodingException {
        return new String(bytes, charset);
    }

    public static byte[] getBytes(String text, String charset) throws UnsupportedEncodingException {
        return text.getBytes(charset);
    }

    /** Strips open and close when text starts and ends with them. */
    public static String unquote(String text, String open, String close) {
        // The length test stops one character from serving as both delimiters: a lone quote mark,
        // with quote marks as open and close, is returned unchanged instead of substring(1, 0)
        // throwing.
        if (text.length() >= open.length() + close.length() && text.startsWith(open) && text.endsWith(close)) {
            return text.substring(open.length(), text.length() - close.length());
        }
        return text;
    }
}
