/*
 * Carries a fatal error as one line of text. read takes everything up to the newline as the error
 * message, and write encodes the message text with a stored charset name and ends it with the
 * newline. Because the newline is the terminator, a newline inside the text ends the message early
 * on the reading side.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.IoUtils;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FatalErrorMessageCodec extends CodecBase {

	@Override
	public Message read(InputStream in) throws IOException {
		// Exceptions from reading or from building the message are rewrapped by
		// IoUtils.toIOException, so callers see only IOException.
		try {
			String message = readLine(in);
			return new FatalErrorMessage(message);
		} catch (Exception e) {
			throw IoUtils.toIOException(e);
		}
	}

	@Override
	public void write(Message message, OutputStream out) throws IOException {
        // The charset here is this class's own field, separate from CodecBase.CHARSET, which
        // readLine uses.
        out.write(StringTools.getBytes(((FatalErrorMessage) message).message, strings));
		out.write(EOL);
	}

    //region Static fields
    private static final String strings;
    //endregion

    static {
        strings = of();
    }

    /**
     * Decodes the obfuscated charset name.
     */
    private static String of() {
        char[] chars = "".toCharArray();
        // Position-keyed XOR cycling through 57, 124, 121, 122 and 125 by i % 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }



}
