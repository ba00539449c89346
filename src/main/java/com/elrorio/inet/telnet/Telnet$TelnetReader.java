/*
 * Moves bytes from a Telnet connection's input stream into the Telnet object, one character at a
 * time. The constructor picks a decoder once, from the connection's character set. run then reads
 * single bytes and lets the decoder pull any trailing bytes from the same stream. Each decoded
 * string goes to fireDataReceived. However the loop ends, through end of stream, an IOException or
 * another throwable, the connection is disconnected.
 */
package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;

public class Telnet$TelnetReader implements Runnable {
    final Telnet telnet;
    InputStream input = null;
    private Telnet$ByteDecoder decoder = null;
    private static final String[] charsetNames;

    static {
        String[] names = new String[3];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ new int[]{71, 124, 86, 10, 109}[i % 5]);
        }
        names[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ new int[]{71, 124, 86, 10, 109}[i % 5]);
        }
        names[1] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ new int[]{71, 124, 86, 10, 109}[i % 5]);
        }
        names[2] = new String(chars).intern();
        charsetNames = names;
    }

    public Telnet$TelnetReader(Telnet telnet, InputStream input) {
        this.telnet = telnet;
        this.input = input;
        String encoding = telnet.getCharacterSet();
        if (encoding != null) {
            // Matching ignores surrounding whitespace and case. The first two names both select
            // UTF8Decoder and the third selects EUCKoreanDecoder.
            String normalized = encoding.trim().toLowerCase();
            if (normalized.equals(charsetNames[0])) {
                this.decoder = new Telnet$UTF8Decoder(telnet);
                return;
            } else if (normalized.equals(charsetNames[1])) {
                this.decoder = new Telnet$UTF8Decoder(telnet);
                return;
            } else if (normalized.equals(charsetNames[2])) {
                this.decoder = new Telnet$EUCKoreanDecoder(telnet);
                return;
            }
        }
        // A null or unmatched character set falls through to DefaultDecoder.
        this.decoder = new Telnet$DefaultDecoder(telnet);
    }

    @Override
    public void run() {
        // A one-byte buffer, so each read yields at most one lead byte for the decoder.
        byte[] buffer = new byte[1];
        do {
            try {
                int size = this.input.read(buffer);
                // A read of zero bytes is treated like end of stream and ends the loop.
                if ((size == -1) | (size == 0)) {
                    break;
                }
                // The decoder also gets the stream, because multi-byte characters read their
                // trailing bytes directly from it.
                this.telnet.fireDataReceived(this.decoder.getDecodedString(buffer, this.input));
            } catch (IOException e) {
                this.telnet.disconnect();
                return;
            } catch (Throwable th) {
                this.telnet.disconnect();
                throw th;
            }
        } while (true);
        this.telnet.disconnect();
    }

}
