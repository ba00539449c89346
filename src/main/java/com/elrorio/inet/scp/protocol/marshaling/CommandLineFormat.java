/*
 * Parses and prints command lines made of a header token, option tokens and one path. parse reads
 * whitespace-separated tokens from a StringReader; the first must match the expected header.
 * Option tokens add one CommandOption per character after the first, and the first other token
 * starts the path, which takes the rest of the line. At least one option and a path are then
 * required. format goes the other way, joining option values, with a separator when spaced is set,
 * and quoting a path that contains a space.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.CommandLine;
import com.elrorio.inet.scp.protocol.messages.CommandOption;
import com.elrorio.util.ListTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

public class CommandLineFormat {

	//region Construction
	private final boolean spaced;

	public CommandLineFormat(boolean spaced) {
		this.spaced = spaced;
	}
	//endregion

	//region Parsing
	public CommandLine parse(String commandLine) throws IOException {
		StringReader reader = new StringReader(commandLine);

		// A blank line gives a null first token, which equalsIgnoreCase rejects, so it fails here
		// with the header error.
		checkHeader(readToken(reader));
		String path = null;
		List<CommandOption> options = ListTools.newList();
		// readArgument drains the reader, so the path is always the last token taken and options
		// must come before it.
		for (String token; !isNull(token = readToken(reader));) {
			if (isOptionToken(token))
				addOptions(token, options);
			else if (path == null)
				path = readArgument(token, reader);
			else
				throw new IOException(strings[1] + token);
		}

		checkNotEmpty(options);
		requirePath(path);

        return new CommandLine(path, options);
	}

	private String readToken(StringReader reader) throws IOException {
		StringBuilder builder = new StringBuilder();
		int c;

		// Skips leading whitespace; at end of stream (char) -1 is U+FFFF, which is not whitespace,
		// so the loop stops there too.
		while (!isEndOfStream(c = reader.read()) & Character.isWhitespace((char)c))
			;

		// If only whitespace was left, there is no further token and null signals the end to the
		// caller.
		boolean tokenRead = isEndOfStream(c);
		if (tokenRead)
			return null;

		// The whitespace character that ends a token is consumed and dropped, which readArgument
		// has to make up for.
		while (!tokenRead) {
			if (Character.isWhitespace((char) c) | isEndOfStream(c))
                tokenRead = true;
			else {
				builder.append((char)c);
				c = reader.read();
				tokenRead = isEndOfStream(c);
			}
		}

		if (builder.length() <= 0) {
			return null;
        }

		return builder.toString();
	}

	private boolean isOptionToken(String token) {
		return token.startsWith("");
	}

	private void addOptions(String token, List<CommandOption> options) {
		// Index 0 is skipped as the option prefix, so a three-character token adds up to two
		// options; letters that CommandOption.valueOf rejects are dropped silently, and duplicates
		// are added again.
		for (int i=1; i<token.length(); i++) {
			char optionCode = token.charAt(i);
			try {
				options.add(CommandOption.valueOf(optionCode));
            } catch (Exception ignored) {
			}
        }
	}

	// the path is the rest of the line, starting with the given token
	private String readArgument(String firstToken, StringReader reader) throws IOException {
		// The single space restores the separator that readToken consumed, so inner spacing
		// survives: for "a  b" the token is "a", one space was eaten, and "a" + " " + " b" gives
		// back "a  b".
		StringBuilder path = new StringBuilder(firstToken);
		path.append(' ');
		int c;
		while (!isEndOfStream(c = reader.read()))
			path.append((char)c);

		String s = path.toString();
		// Trimming removes the added space when the path was the line's last token, along with any
		// trailing whitespace, before unquoting.
		s = s.trim();
        s = StringTools.unquote(s, "", "");

		return s;
	}

	private void checkHeader(String firstToken) throws IOException {
		if (!strings[4].equalsIgnoreCase(firstToken))
			throw new IOException(strings[5] + firstToken);
	}

	/**
	 * A line with a header and a path but no recognised option letter is rejected here.
	 */
	private void checkNotEmpty(List<CommandOption> options) throws IOException {
		if (options.isEmpty() )
			throw new IOException(strings[3]);
	}

	private void requirePath(String path) throws IOException {
		if (path == null)
			throw new IOException(strings[0]);
	}

	private boolean isEndOfStream(int c) {
		return c == -1;
	}

    private boolean isNull(String str) {
        return str == null;
    }

    //endregion

	//region Formatting
	public String format(CommandLine line) {
		String options = joinOptions(line.options);
		String path = quotePath(line.path);
		// The template in strings[2] takes the joined options first and the path second.
		return String.format(strings[2], options, path);
	}

	private String joinOptions(List<CommandOption> options) {
		StringBuilder builder = new StringBuilder("");
		int i = 0;
		for (CommandOption option : options) {
			// The separator goes only between options, never before the first; with spaced false
			// the values are simply concatenated.
			if (i++ > 0 & spaced)
				builder.append(strings[6]);
			builder.append(option.value);
		}
		return builder.toString();
	}

	private String quotePath(String path) {
		// Only paths containing a space are wrapped, the counterpart of the unquote applied by
		// readArgument.
		if (path.contains(" "))
			path = "" + path + "";

		return path;
	}
	//endregion

    //region Static fields
    private static final String[] strings;
    //endregion

    static {
        strings = of();
    }

    /**
     * Decodes the obfuscated format and message strings.
     */
    private static String[] of() {
        String[] values = new String[7];
        values[0] = decode("");
        values[1] = decode("");
        values[2] = decode("");
        values[3] = decode("");
        values[4] = decode("");
        values[5] = decode("");
        values[6] = decode("");
        return values;

    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // Position-keyed XOR with this class's five keys; index i uses the key for i % 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
