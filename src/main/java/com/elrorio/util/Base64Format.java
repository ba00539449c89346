/*
 * Converts byte arrays to Base64 text and back, through static methods that the BinaryFormat
 * instance methods call. Encoding turns each three-byte group into four alphabet characters, pads
 * a short final group and adds CR LF when a line fills. Decoding looks each character up in a
 * 256-entry table, skips the ones it does not recognise and rebuilds bytes six bits at a time.
 */
package com.elrorio.util;

import java.util.Arrays;

@PublicApi
public class Base64Format implements BinaryFormat {
    private static final String[] strings = {
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))
    };
    private static char[] alphabet = xorToString(toXorChars("")).toCharArray();
    private static byte[] codes = new byte[256];

    static {
        // Every character outside the ranges filled below stays -1. The ranges 65–90, 97–122 and
        // 48–57 get 0–25, 26–51 and 52–61, and 43 and 47 get 62 and 63.
        Arrays.fill(codes, (byte) -1);
        for (int i = 65; i <= 90; i++)
            codes[i] = (byte) (i - 65);
        for (int i = 97; i <= 122; i++)
            codes[i] = (byte) (26 + i - 97);
        for (int i = 48; i <= 57; i++)
            codes[i] = (byte) (52 + i - 48);
        codes[43] = 62;
        codes[47] = 63;
    }

    private static char[] encode(byte[] data, int lineLength) {
        Checks.checkMin(lineLength, 0L, strings[2]);
        // Each input group gets six slots: four characters plus room for CR LF. For example, 5
        // bytes reserve 12 slots but fill 8, and the rest is trimmed.
        char[] dataChars = new char[(data.length + 2) / 3 * 6];
        int linePos = 0;
        int j = 0;
        for (int i = 0; i < data.length; i += 3) {
            boolean hasSecond = false;
            boolean hasThird = false;
            int group = (data[i] & 0xff) << 8;
            if (i + 1 < data.length) {
                group |= data[i + 1] & 0xff;
                hasSecond = true;
            }
            group <<= 8;
            if (i + 2 < data.length) {
                group |= data[i + 2] & 0xff;
                hasThird = true;
            }
            // index 64 is the padding character
            dataChars[j + 3] = alphabet[hasThird ? (group & 63) : 64];
            group >>= 6;
            dataChars[j + 2] = alphabet[hasSecond ? (group & 63) : 64];
            group >>= 6;
            dataChars[j + 1] = alphabet[group & 63];
            group >>= 6;
            dataChars[j] = alphabet[group & 63];
            linePos += 4;
            // A break is added only when linePos equals lineLength exactly. With 72, a line holds
            // 18 groups (54 bytes), and a lineLength of 0 gives no breaks.
            if (linePos == lineLength) {
                dataChars[j + 4] = 13;
                dataChars[j + 5] = 10;
                linePos = 0;
                j += 2;
            }
            j += 4;
        }
        char[] trimmed = new char[j];
        System.arraycopy(dataChars, 0, trimmed, 0, j);
        return trimmed;
    }

    private static byte[] decode(char[] dataChars) {
        int tempLength = dataChars.length;
        for (int i = 0; i < dataChars.length; i++) {
            if (dataChars[i] > 255 || codes[dataChars[i]] < 0) {
                tempLength--;
            }
        }
        // Every four valid characters give three bytes. A remainder of 3 adds two bytes, 2 adds
        // one, and 1 adds none. For example, 6 valid characters give 4 bytes.
        int len = tempLength / 4 * 3;
        if (tempLength % 4 == 3) {
            len += 2;
        }
        if (tempLength % 4 == 2) {
            len++;
        }
        byte[] out = new byte[len];
        int shift = 0;
        int accum = 0;
        int j = 0;
        for (int i = 0; i < dataChars.length; i++) {
            int value = dataChars[i] > 255 ? -1 : codes[dataChars[i]];
            if (value >= 0) {
                // Bits pushed out of the top of the int do no harm, because only the low shift + 8
                // bits are read.
                accum = accum << 6 | value;
                shift += 6;
                if (shift >= 8) {
                    shift -= 8;
                    out[j++] = (byte) (accum >> shift & 0xff);
                }
            }
        }
        if (j != out.length) {
            throw new RuntimeException(strings[1] + j + strings[0] + out.length + "");
        }

        return out;
    }

    public static String formatData(byte[] data, int lineLength) {
        return new String(encode(data, lineLength));
    }

    public static String formatData(byte[] data) {
        return formatData(data, 72);
    }

    public static String formatData(byte[] data, int offset, int length) {
        Checks.checkBounds(data, offset, length);
        byte[] dup = new byte[length];
        // The slice is copied so that encode can take a whole array.
        System.arraycopy(data, offset, dup, 0, dup.length);
        return new String(encode(dup, 72));
    }

    public static byte[] parseData(String text) {
        Checks.checkNotNull(text);
        return decode(text.toCharArray());
    }

    public String format(byte[] data) {
        return formatData(data);
    }

    public String format(byte[] data, int offset, int length) {
        return formatData(data, offset, length);
    }

    public byte[] parse(String text) {
        return parseData(text);
    }

    private static char[] toXorChars(String xored) {
        char[] result = xored.toCharArray();
        if (result.length < 2) {
            result[0] ^= '\u0072';
        }
        return result;
    }

    private static String xorToString(char[] xored) {
        // The key for each position comes from its index modulo 5, so index 7 uses the same key as
        // index 2.
        for (int i = 0, length = xored.length; i < length; i++) {
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 114;
                    break;
            }
            xored[i] ^= key;
        }
        return new String(xored).intern();
    }

}
