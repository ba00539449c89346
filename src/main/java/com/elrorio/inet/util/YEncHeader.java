/*
 * Parses the attributes of a yEnc begin line into a line length, a byte size and a file name,
 * which the getters hand back afterwards; parseHeader must run first and fails unless a size was
 * found.
 */
package com.elrorio.inet.util;

import java.util.StringTokenizer;

/**
 * The {@code =ybegin} line of a yEnc post.
 */
class YEncHeader {

    private long lines;
    /**
     * -1 means no size seen yet, which parseHeader tests after the scan; lines stays 0 and
     * fileName null when absent.
     */
    private long size = -1;
    private String fileName;

    YEncHeader() {
    }

    /** Reads {@code line=}, {@code size=} and {@code name=} (the rest of the line); other attributes are skipped. */
    void parseHeader(char[] line) throws Exception {
        String text = new String(line);
        int n = text.indexOf(" name=");
        if (n >= 0) {
            fileName = text.substring(n + 6);
            text = text.substring(0, n);
        }
        StringTokenizer tokens = new StringTokenizer(text, " ");
        while (tokens.hasMoreTokens()) {
            String t = tokens.nextToken();
            if (t.startsWith("line=")) {
                lines = Long.parseLong(t.substring(5));
            } else if (t.startsWith("size=")) {
                size = Long.parseLong(t.substring(5));
            }
        }
        if (size < 0) {
            throw new Exception("yEnc header without size: " + text);
        }
    }

    long getLines() {
        return lines;
    }

    long getSize() {
        return size;
    }

    String getFileName() {
        return fileName;
    }
}
