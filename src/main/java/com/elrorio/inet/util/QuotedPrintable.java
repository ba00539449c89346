/*
 * Converts bytes to Quoted-Printable characters and back. encode walks the input once and makes
 * three kinds of change: it escapes bytes outside printable ASCII, '=' and a fixed set of
 * punctuation as '=' followed by two uppercase hex digits; it turns each match of the line-end
 * pattern in decodedStrings[0] into CRLF, escaping a space or tab just before it; and it inserts
 * '=' CRLF soft breaks once a line grows past 70 characters. decode undoes the escapes, drops soft
 * breaks, strips spaces and tabs before hard line ends, and writes the characters of a system
 * property in place of each line end. Both methods grow their working arrays in steps of 500 and
 * return a copy of exactly the used length.
 */
package com.elrorio.inet.util;

import java.util.BitSet;

/**
 * An implementation of the Quoted-Printable Content Transfer Encoding.
 */
public class QuotedPrintable implements Codec {

    public QuotedPrintable() {

    }

    public char[] encode(byte[] buffer) {
        int inputLength = buffer.length;

        char nl[] = decodedStrings[0].toCharArray();
        char out[];
        // A single byte needs at most four slots: the placeholder plus '=' and two hex digits.
        if (inputLength == 1) {
            out = new char[4];
        } else {
            // Four slots per byte leave room for three-character escapes plus soft breaks, and the
            // array still grows when fewer than five slots remain.
            out = new char[(int) (buffer.length * 4.0D)];
        }
        int last = 0;
        // out[0] is a placeholder so that out[offset - 1] can always be read; it is dropped at the end
        int offset = 1;

        for (int index = 0; index < inputLength; ) {
            char current = (char) buffer[index];

            // The first character is compared directly, so hasPattern only has to check the rest
            // of the pattern.
            if (nl[0] == current && hasPattern(buffer, index, nl)) {
                // A space or tab already written just before a hard line end is rewritten as =20
                // or =09, so that decode does not strip it as trailing whitespace; for example the
                // bytes 'a', ' ' and then the pattern give a=20 followed by CRLF.
                if (out[offset - 1] == ' ') {
                    out[offset - 1] = '=';
                    out[offset++] = '2';
                    out[offset++] = '0';
                } else if (out[offset - 1] == '\t') {
                    out[offset - 1] = '=';
                    out[offset++] = '0';
                    out[offset++] = '9';
                }
                out[offset++] = '\r';
                out[offset++] = '\n';
                // Together with the index++ at the end of the loop, this moves past the whole
                // pattern.
                index += nl.length - 1;
                // Resetting last starts the length count for the new line.
                last = offset;
            } else {
                // For '=' (0x3D) the upper digit is (0x3D & 240) >>> 4 = 3 and the lower is 0x3D &
                // 15 = 13, giving "=3D".
                if (current > 126 || current < 32 && current != '\t' || current == '=' || unsafeChars.get(current)) {
                    out[offset++] = '=';
                    out[offset++] = hexTable[(current & 240) >>> 4];
                    out[offset++] = hexTable[current & 15];
                } else {
                    out[offset++] = current;
                }
            }

            // This is checked only after a whole input byte has been written, so an escape is
            // never split by a soft break.
            if ((offset > last + 70)) {
                out[offset++] = '=';
                out[offset++] = '\r';
                out[offset++] = '\n';
                last = offset;
            }

            if ((offset > out.length - 5)) {
                // allocate more space
                char tmp[] = new char[out.length + 500];
                System.arraycopy(out, 0, tmp, 0, offset);
                out = tmp;
            }
            index++;
        }

        // Dropping the placeholder; with empty input the loop is skipped and offset falls from 1
        // to 0, so an empty array is returned.
        offset--;

        char res[] = new char[offset];

        if (res.length > 0) {
            System.arraycopy(out, 1, res, 0, offset);
        }

        return res;
    }

    public byte[] decode(char[] buffer) throws Exception {
        byte result[] = new byte[(int) (buffer.length * 1.1D)];
        int inputlen = buffer.length;

        int offset = 0;
        // offset just after the last character that is not trailing whitespace
        int last = 0;
        int i = 0;

        // Line ends in the input are replaced by the characters of the system property whose name
        // is decodedStrings[1].
        char nl[] = System.getProperty(decodedStrings[1], "").toCharArray();
        for (; i < inputlen; ) {
            char c = buffer[i++];

            if (c == '=') {
                // a '=' at or right before the end of the input ends decoding
                if (i >= inputlen - 1) {
                    break;
                }

                /*
                 * Check if there is a =[\r|\n] char
                 */
                if (buffer[i] == '\n' || buffer[i] == '\r') {
                    // soft line break: skip the line end
                    i++;
                    // The check above guarantees that two characters follow '=', so both reads
                    // stay in range, and a CR LF pair is consumed as one soft break.
                    if (buffer[i - 1] == '\r' && buffer[i] == '\n') {
                        i++;
                    }
                } else {
                    // Character.digit returns -1 for a non-hex character, which makes (u | l)
                    // negative; in that case the '=' is kept literally and the next two characters
                    // are read again as ordinary input; for example "=3D" gives u = 3, l = 13 and
                    // the byte 0x3D.
                    int u = Character.digit(buffer[i], 16);
                    int l = Character.digit(buffer[i + 1], 16);

                    if ((u | l) < 0) {
                        result[offset++] = (byte) c;
                    } else {
                        result[offset++] = (byte) (u << 4 | l);
                        i += 2;
                    }
                }
                // Decoded bytes count as content, so an escaped =20 before a line end survives the
                // whitespace stripping.
                last = offset;
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i < inputlen) {
                    if (buffer[i] == '\n') {
                        i++;
                    }
                }

                // trailing whitespace before the line end is overwritten
                for (int index = 0; index < nl.length; index++) {
                    result[last++] = (byte) nl[index];
                }
                offset = last;
            } else {
                result[offset++] = (byte) c;
                // Spaces and tabs do not advance last, so they are overwritten if a line end
                // follows.
                if (c != ' ' && c != '\t') {
                    last = offset;
                }
            }

            // Growing here keeps room for the line-end characters plus one more byte before the
            // next check.
            if ((offset > result.length - nl.length - 2)) {
                // allocate more space!
                byte tmp[] = new byte[result.length + 500];
                System.arraycopy(result, 0, tmp, 0, offset);
                result = tmp;
            }
        }

        byte res[] = new byte[offset];
        System.arraycopy(result, 0, res, 0, offset);

        return res;
    }

    // characters that are always encoded
    private static BitSet unsafeChars = new BitSet(256);

    static {
        unsafeChars.set('!');
        unsafeChars.set('"');
        unsafeChars.set('#');
        unsafeChars.set('$');
        unsafeChars.set('@');
        unsafeChars.set('[');
        unsafeChars.set('\\');
        unsafeChars.set(']');
        unsafeChars.set('^');
        unsafeChars.set('`');
        unsafeChars.set('{');
        unsafeChars.set('|');
        unsafeChars.set('}');
        unsafeChars.set('~');
    }

    /**
     * Index 0 is the line-end pattern encode looks for; index 1 is the property name decode reads.
     */
    private static final String[] decodedStrings = {decodeString(""), decodeString("")};

    /*
     * Private helper methods
     */

    private static String decodeString(String encoded) {
        // Each character is xor-ed with a key chosen by its position modulo 5, and the result is
        // interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Returns false when the pattern would run past the end of the array; index 0 is skipped
     * because the caller has already matched it.
     */
    private static boolean hasPattern(byte array[], int offset, char[] pattern) {
        if (array.length < offset + pattern.length) {
            return false;
        }

        for (int i = 1; i < pattern.length; i++) {
            if (array[offset + i] != pattern[i]) {
                return false;
            }
        }

        return true;
    }

    private static final char hexTable[] = {
            // 0 1 2 3 4 5 6 7 8 9 A B C D E F
            0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46
    };

}
