/*
 * Stateless codec. encode packs each 3 bytes into a 24-bit group and emits its four 6-bit slices.
 * decode shifts 6-bit values into a bit buffer and emits a byte each time 8 bits collect.
 */
package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * Uuencode character mapping without line structure: each 3-byte group becomes 4 characters (6-bit value + 32,
 * 0 written as '`'); a last group of 1 or 2 bytes becomes 2 or 3 characters.
 */
public class Uuencode implements Codec {

    public Uuencode() {
    }

    public char[] encode(byte[] data) {
        // The length rounds 4n/3 up: 1 byte gives 2 characters, 2 give 3, 3 give 4. The o <
        // out.length check drops the unused slices of a short last group.
        char[] out = new char[(data.length * 4 + 2) / 3];
        int o = 0;
        for (int i = 0; i < data.length; i += 3) {
            int group = (data[i] & 0xFF) << 16;
            if (i + 1 < data.length) {
                group |= (data[i + 1] & 0xFF) << 8;
            }
            if (i + 2 < data.length) {
                group |= data[i + 2] & 0xFF;
            }
            for (int shift = 18; shift >= 0 && o < out.length; shift -= 6) {
                int v = (group >> shift) & 0x3F;
                out[o++] = v == 0 ? '`' : (char) (v + 32);
            }
        }
        return out;
    }

    /** Inverse of encode; line breaks are skipped. */
    public byte[] decode(char[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0;
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            char c = data[i];
            if (c == '\r' || c == '\n') {
                continue;
            }
            // Subtracting 32 undoes the offset, and & 0x3F turns '`' back into 0. At most 13 bits
            // are ever pending, so the 16-bit mask loses none.
            bits = ((bits << 6) | ((c - 32) & 0x3F)) & 0xFFFF;
            count += 6;
            if (count >= 8) {
                count -= 8;
                // Fewer than 8 leftover bits at the end are dropped, so 2 characters give 1 byte
                // and 3 give 2.
                out.write(bits >> count);
            }
        }
        return out.toByteArray();
    }
}
