/*
 * Decodes one character for the Telnet reader, using the high bits of its lead byte to decide how
 * many trailing bytes to pull from the input.
 */
package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$UTF8Decoder extends Telnet$ByteDecoder {
    final Telnet telnet;
    private static final String charsetName;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ new int[]{96, 52, 22, 109, 42}[i % 5]);
        }
        charsetName = new String(chars).intern();
    }

    public Telnet$UTF8Decoder(Telnet telnet) {
        super(telnet);
        this.telnet = telnet;
    }

    @Override
    public String getDecodedString(byte[] buffer, InputStream input) {
        try {
            byte[] charBytes = null;
            // The tests run from the longest form down. For 0xE4 (228), 228 & 240 is 224, not 240,
            // but 228 & 224 is 224, so two trailing bytes are read. 0x41, and bytes like 0x80 (128
            // & 192 = 128), match none of the tests and are decoded alone.
            if ((buffer[0] & 240) == 240) {
                charBytes = getBytes(3, input);
            } else if ((buffer[0] & 224) == 224) {
                charBytes = getBytes(2, input);
            } else if ((buffer[0] & 192) == 192) {
                charBytes = getBytes(1, input);
            }
            if (charBytes == null) {
                return new String(buffer, charsetName);
            }
            // The lead byte goes into slot 0 of the fetched array before decoding.
            charBytes[0] = buffer[0];
            return new String(charBytes, charsetName);
        } catch (Exception e) {
            // Any failure falls back to decoding the buffer alone with the platform default
            // charset.
            return new String(buffer);
        }

    }

}
