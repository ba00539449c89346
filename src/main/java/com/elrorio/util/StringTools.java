package com.elrorio.util;

import java.io.UnsupportedEncodingException;

public final class StringTools {

    private StringTools() {
    }

    public static String newString(byte[] bytes, String charset) throws UnsupportedEncodingException {
        return new String(bytes, charset);
    }

    public static byte[] getBytes(String s, String charset) throws UnsupportedEncodingException {
        return s.getBytes(charset);
    }

    /** Strips open and close when s starts and ends with them. */
    public static String unquote(String s, String open, String close) {
        if (s.length() >= open.length() + close.length() && s.startsWith(open) && s.endsWith(close)) {
            return s.substring(open.length(), s.length() - close.length());
        }
        return s;
    }
}
