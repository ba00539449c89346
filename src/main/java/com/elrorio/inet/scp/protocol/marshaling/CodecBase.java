/*
 * Shared base for the message codecs. It supplies the newline terminator and a line reader that
 * collects raw bytes up to a newline or end of stream and decodes them in one step with a
 * class-wide charset name. That name is computed once in a static initializer by a position-keyed
 * XOR over a character array.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.codec.Codec;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Superclass of XXXMessageCodec.
 */
public abstract class CodecBase implements Codec<Message> {

    //region Static fields
    protected static final char EOL = '\n';
    protected static final String CHARSET;
    //endregion

    //region Line reading
    protected String readLine(InputStream in) throws IOException {
        // Bytes are buffered rather than chars so the whole line is decoded at once with CHARSET;
        // the newline is consumed but not kept, and end of stream also ends the line, so a stream
        // already at its end returns the decoding of zero bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int read; !eof(read = in.read()) && read != EOL; )
            bytes.write(read);

        return StringTools.newString(bytes.toByteArray(), CHARSET);
    }

    /**
     * InputStream.read returns -1 at end of stream, so this is the only value treated as end of
     * input.
     */
    protected boolean eof(int c) {
        return c == -1;
    }
    //endregion

    static {
        // The superclass initializer runs before any subclass's, so readLine in every codec
        // already sees this charset.
        CHARSET = of();
    }

    /**
     * Decodes the obfuscated charset name.
     */
    private static String of() {
        char[] chars = "".toCharArray();
        // Each character is XOR-ed with one of five keys chosen by i % 5, so positions 0, 5 and 10
        // use 90, positions 1 and 6 use 60, and so on; the result keeps the input length and is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }



}
