/*
 * Decodes one character for the Telnet reader. A lead byte in 161..254 pulls one more byte from
 * the input and the pair is decoded together; any other byte is decoded alone.
 */
package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$EUCKoreanDecoder extends Telnet$ByteDecoder {
    final Telnet telnet;
    private static final String charsetName;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ new int[]{63, 116, 106, 58, 54}[i % 5]);
        }
        charsetName = new String(chars).intern();
    }

    public Telnet$EUCKoreanDecoder(Telnet telnet) {
        super(telnet);
        this.telnet = telnet;
    }

    @Override
    public String getDecodedString(byte[] buffer, InputStream input) {
        try {
            byte[] charBytes = null;
            int leadByte = buffer[0] & 255;
            // For example, 0xB0 (176) is in range, so one trailing byte is read; 0x41 (65) is out
            // of range and is decoded by itself.
            if (leadByte >= 161 && leadByte <= 254) {
                charBytes = getBytes(1, input);
            }
            if (charBytes == null) {
                return new String(buffer, charsetName);
            }
            // Slot 0 of the fetched array is overwritten with the lead byte, so the lead byte
            // comes first.
            charBytes[0] = buffer[0];
            return new String(charBytes, charsetName);
        } catch (Exception e) {
            // On any failure the buffer is decoded alone with the platform default charset.
            return new String(buffer);
        }
    }

}
