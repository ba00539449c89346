/*
 * Converts between raw bytes and yEnc text in both directions. Decoding splits the input into
 * lines, parses header, part and trailer lines into fields that stay on the instance for the
 * getters, turns the data lines in between into bytes and checks them against the trailer's
 * checksums. Encoding writes a header line, the escaped and wrapped body and a trailer carrying
 * the byte count and CRC-32. Each decode call clears the previous results first, so the getters
 * describe only the latest decode.
 */
package com.elrorio.inet.util;

import java.util.Arrays;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * <p/>
 * Provides a YEnc codec.
 */
public class YEnc implements Codec {

    /**
     * Fixed texts for the header and trailer lines and the exception messages, each built once by
     * unscramble and picked by position.
     */
    private static final String[] strings = { unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble(""), unscramble("") };

    /**
     * Sets the line width for encode only; decode takes no line length from this field.
     */
    private int maxLineLength = 128;

    private YEncHeader header;
    private YEncTrailer trailer;
    private YEncPart part;

    public YEnc() {
    }

    public YEnc(int maxLineLength) {
        this.maxLineLength = maxLineLength;
    }

    /**
     * Header, part and trailer lines may arrive in any order, but a body line is decoded only
     * while a header has been seen and no trailer has yet appeared.
     */
    public byte[] decode(char[] str) throws Exception {
        char[] line;
        this.header = null;
        trailer = null;
        part = null;

        byte[] output = new byte[str.length]; // we don't know how long
        byte[] data = new byte[0];
        int index = 0; // decoded byte count
        int idx = 0;
        CRC32 crc = new CRC32();
        CRC32 pcrc = new CRC32();

        Vector lines = splitLines(str);

        this.header = null;
        trailer = null;
        part = null;

        for (int i = 0; i < lines.size(); i++) {
            line = (char[]) lines.get(i);
            if (YEncUtil.isHeader(line)) {
                this.header = new YEncHeader();
                header.parseHeader(line);
                // A header size larger than the input leaves an empty buffer, so the first body
                // byte throws unless a later part line allocates one.
                data = header.getSize() > str.length ? new byte[0] : allocate(header.getSize(), str.length);
            } else if (YEncUtil.isTrailer(line)) {
                trailer = new YEncTrailer();
                trailer.parseTrailer(line);
            } else if (YEncUtil.isPart(line)) {
                part = new YEncPart();
                part.parsePart(line);
                // Part ranges are inclusive, so begin 1 and end 100 allocate 100 bytes.
                data = allocate((part.getEnd() - part.getBegin()) + 1, str.length);
            } else if (header != null && trailer == null) {
                for (int j = 0; j < line.length; j++) {
                    int b = line[j];
                    if (b == 61) {
                        if (j == line.length - 1) {
                            throw new Exception(strings[7]);
                        }
                        // The index is incremented before the right side is read, so the escaped
                        // character after the marker is lowered by 64 and then decoded like any
                        // other.
                        line[++j] = (char) ((line[j] - 64) % 255);
                    }

                    b = YEncUtil.yDecode(line[j]);
                    // With a declared size of 3, the fourth decoded byte throws here.
                    if (idx >= data.length) {
                        throw new Exception("yEnc data exceeds declared size");
                    }
                    data[idx++] = (byte) b;
                    crc.update(b);
                    pcrc.update(b);
                    index++;
                }
            }
        }

        if (trailer != null) {
            // -1 means the trailer carries no checksum
            if (part == null && trailer.getCRC() != -1) {
                if (trailer.getCRC() != crc.getValue()) {
                    throw new Exception(strings[10]);
                }
            }
            if (trailer.getPCRC() != -1) {
                if (trailer.getPCRC() != pcrc.getValue()) {
                    throw new Exception(strings[9]);
                }
            }
        }

        if (header == null) {
            throw new Exception(strings[8]);
        }
        return data;
    }

    /**
     * Uses the fixed default name, the same one that the two-argument form uses for a null or
     * empty name.
     */
    public char[] encode(byte[] buff) {
        return encode(buff, strings[6]);
    }

    public char[] encode(byte[] buff, String name) {
        CRC32 crc = new CRC32();
        CRC32 pcrc = new CRC32();
        StringBuffer strBuffer = new StringBuffer();
        char[] character = null;

        if (name != null) {
            if (name.length() == 0) {
                name = strings[6];
            }
        } else {
            name = strings[6];
        }

        strBuffer.append(strings[4] + maxLineLength + strings[2] + buff.length + strings[5] + name + strings[3]);

        int len = 0;

        for (int i = 0; i < buff.length; i++) {

            crc.update(buff[i]);

            char ch = (char) buff[i];
            ch = YEncUtil.yEncode(ch);

            // An escaped character takes two columns, so len grows by two and the wrap check below
            // counts both.
            if (YEncUtil.yShouldEscape(ch, len, maxLineLength)) {
                strBuffer.append("");
                strBuffer.append(YEncUtil.yEscape(ch));
                len++;
            } else {
                strBuffer.append(ch);
            }
            len++;
            // The body wraps once the column count reaches maxLineLength.
            if (len >= maxLineLength) {
                strBuffer.append(strings[3]);
                len = 0;
            }
        }

        strBuffer.append(strings[3]);
        // The size and CRC are taken from the raw input bytes, before encoding.
        strBuffer.append(strings[1] + buff.length + strings[0] + Long.toHexString(crc.getValue()));
        character = new char[strBuffer.length()];
        strBuffer.getChars(0, strBuffer.length(), character, 0);

        return character;
    }

    /**
     * Splitting "ab\r\ncd" gives "ab" and "cd", and an empty line still adds an empty array.
     */
    private Vector splitLines(char[] str) {
        int count = 0;
        int max_line_len = 1024;
        char[] line = new char[max_line_len];
        Vector lines = new Vector();

        for (int i = 0; i < str.length; i++) {
            // carriage returns are skipped, line feeds end a line
            if (str[i] == '\r') {
                continue;
            }
            if (str[i] == '\n') {
                char[] tmp = new char[count];
                for (int j = 0; j < count; j++) {
                    tmp[j] = line[j];
                }
                lines.add(tmp);
                count = 0;
                continue;
            }

            if (count == line.length) {
                // Doubling the buffer lets a line longer than the first 1024 characters grow
                // without a limit.
                line = Arrays.copyOf(line, count * 2);
            }
            line[count++] = str[i];
        }
        if (count > 0) {
            // Keeps a final line that has no trailing line feed.
            lines.add(Arrays.copyOf(line, count));
        }
        return lines;
    }

    public int getMaxLineLength() {
        return maxLineLength;
    }

    public void setMaxLineLength(int maxLineLength) {
        this.maxLineLength = maxLineLength;
    }

    /**
     * Valid only after a decode that parsed a part line; the header getters below likewise need a
     * decoded header.
     */
    public long getBegin() {
        return part.getBegin();
    }

    public long getEnd() {
        return part.getEnd();
    }

    public long getLineLength() {
        return header.getLines();
    }

    public String getFileName() {
        return header.getFileName();
    }

    public long getSize() {
        return header.getSize();
    }

    /**
     * No decoded buffer can be longer than the input, since each input character yields at most
     * one byte.
     */
    private static byte[] allocate(long size, int limit) throws Exception {
        if (size < 0 || size > limit) {
            throw new Exception("Invalid yEnc size: " + size);
        }
        return new byte[(int) size];
    }

    private static String unscramble(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each character is XORed with a key that repeats every five positions, and the result
            // is interned.
            chars[i] ^= (i % 5 == 0) ? 0x3f : ((i % 5 == 1) ? 0x58 : ((i % 5 == 2) ? 0x2d : ((i % 5 == 3) ? 0x54 : 0x3e)));
        }
        return new String(chars).intern();
    }

}
