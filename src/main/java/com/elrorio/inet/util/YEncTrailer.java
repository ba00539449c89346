/*
 * Reads the hexadecimal whole-file and per-part CRC32 values from a yEnc end line; neither is
 * required, so callers must test for -1.
 */
package com.elrorio.inet.util;

import java.util.StringTokenizer;

/**
 * The {@code =yend} line of a yEnc post: {@code crc32=} and {@code pcrc32=}, -1 when absent.
 */
class YEncTrailer {

    private long crc = -1;
    private long pcrc = -1;

    YEncTrailer() {
    }

    void parseTrailer(char[] line) throws Exception {
        StringTokenizer tokens = new StringTokenizer(new String(line), " ");
        while (tokens.hasMoreTokens()) {
            String t = tokens.nextToken();
            if (t.startsWith("crc32=")) {
                // Parsed in base 16 into a long, so crc32=ffffffff gives 4294967295 instead of
                // overflowing an int.
                crc = Long.parseLong(t.substring(6), 16);
            } else if (t.startsWith("pcrc32=")) {
                pcrc = Long.parseLong(t.substring(7), 16);
            }
        }
    }

    long getCRC() {
        return crc;
    }

    long getPCRC() {
        return pcrc;
    }
}
