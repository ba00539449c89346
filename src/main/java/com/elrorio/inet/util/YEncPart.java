/*
 * Reads the begin= and end= attributes of a yEnc part line and exposes them; parsePart must be
 * called first and throws when either is missing.
 */
package com.elrorio.inet.util;

import java.util.StringTokenizer;

/**
 * The {@code =ypart} line of a multi-part yEnc post: the part's 1-based, inclusive byte range.
 */
class YEncPart {

    /**
     * -1 means not found, and parsePart checks both after the scan; values from an earlier call
     * stay if a later line omits them.
     */
    private long begin = -1;
    private long end = -1;

    YEncPart() {
    }

    void parsePart(char[] line) throws Exception {
        StringTokenizer tokens = new StringTokenizer(new String(line), " ");
        while (tokens.hasMoreTokens()) {
            String t = tokens.nextToken();
            if (t.startsWith("begin=")) {
                // "=ypart begin=1 end=384000" gives begin 1 and end 384000, a part of 384000
                // bytes, since both ends are included.
                begin = Long.parseLong(t.substring(6));
            } else if (t.startsWith("end=")) {
                end = Long.parseLong(t.substring(4));
            }
        }
        if (begin < 0 || end < 0) {
            throw new Exception("yEnc part without begin or end: " + new String(line));
        }
    }

    long getBegin() {
        return begin;
    }

    long getEnd() {
        return end;
    }
}
