/*
 * Reads and writes the directory message as one text line: a permission field, a second field that
 * is skipped, and then the name, which runs to the end of the line. write casts the message to
 * DirectoryMessage, formats mode and name with a stored template, encodes the result with a stored
 * charset name, and appends the newline.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.IoUtils;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

public class DirectoryMessageCodec extends CodecBase {

	@Override
	public Message read(InputStream in) throws IOException {
		// Any parse failure, such as NoSuchElementException from a line with too few fields, is
		// turned into an IOException by IoUtils.toIOException.
		try {
			String line = readLine(in);
			Scanner scanner = new Scanner(line).useDelimiter(" ");
			String perms = scanner.next();
			// The middle field is read and discarded; for "x y my dir" perms is "x" and this call
			// consumes "y".
			scanner.next();
			// skip consumes the single space after the second field, and nextLine then returns "my
			// dir", keeping any spaces in the name.
			String name = scanner.skip(" ").nextLine();
			return new DirectoryMessage(name, perms);
		} catch (Exception e) {
			throw IoUtils.toIOException(e);
		}
	}

	@Override
	public void write(Message message, OutputStream out) throws IOException {
		// A message of another type fails here with ClassCastException rather than an IOException.
		DirectoryMessage dirMessage = (DirectoryMessage)message;
        out.write(StringTools.getBytes(String.format(strings[1], dirMessage.mode, dirMessage.name), strings[0]));
		out.write(EOL);
	}

    //region Static fields
    private static final String[] strings;
    //endregion

    static {
        strings = of();
    }

    /**
     * Decodes the obfuscated charset and format strings.
     */
    private static String[] of() {
        String[] values = new String[2];
        values[0] = decode("");
        values[1] = decode("");
        return values;

    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
