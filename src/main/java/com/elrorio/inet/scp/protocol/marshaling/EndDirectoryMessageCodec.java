/*
 * Handles the end-of-directory message, whose whole wire form is a single newline byte. read takes
 * one byte and accepts it only if it is the newline, and otherwise throws an IOException with a
 * fixed text. write emits just the newline and ignores the message contents.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.codec.io.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EndDirectoryMessageCodec extends CodecBase {

	@Override
	public Message read(InputStream in) throws IOException {
		// Masking with 0xFF keeps only the low eight bits, so the comparison with EOL (10) is made
		// on an unsigned value.
		int i = Streams.readByte(in) & 0xFF;
		if (i != EOL)
            throw new IOException(strings);

		return new EndDirectoryMessage();
	}

	@Override
	public void write(Message message, OutputStream out) throws IOException {
		// The message argument is not read, so every Message produces the same single byte.
		out.write(EOL);
	}

    //region Static fields
    private static final String strings;
    //endregion

    static {
        strings = of();
    }

    /**
     * Decodes the obfuscated error message.
     */
    private static String of() {
        char[] chars = "".toCharArray();
        // Each character is XOR-ed with the key for i % 5, cycling through 36, 68, 74, 39 and 9.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }



}
