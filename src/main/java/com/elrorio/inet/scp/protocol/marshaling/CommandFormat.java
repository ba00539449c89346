/*
 * Turns a textual command line into a typed Command. CommandLineFormat first splits the line into
 * options and a path, and then the option flags pick the command class. A read becomes a
 * multi-file read for a pattern path, a directory read when recursive, and otherwise a single-file
 * read. A write becomes a directory write when recursive or targeting a directory, and otherwise a
 * file write. A line with neither read nor write is rejected with an IOException whose text comes
 * from a static array filled once at class load.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Command;
import com.elrorio.inet.scp.protocol.messages.CommandLine;
import com.elrorio.inet.scp.protocol.messages.CommandOption;
import com.elrorio.inet.scp.protocol.messages.ReadDirectoryCommand;
import com.elrorio.inet.scp.protocol.messages.ReadFileCommand;
import com.elrorio.inet.scp.protocol.messages.ReadFilesCommand;
import com.elrorio.inet.scp.protocol.messages.WriteDirectoryCommand;
import com.elrorio.inet.scp.protocol.messages.WriteFileCommand;
import com.elrorio.util.PathTools;

import java.io.IOException;

public class CommandFormat {

	//region Construction
	private final CommandLineFormat lineFormat;

	/**
	 * spaced is only handed on to the line format, which uses it when joining options for output.
	 */
	public CommandFormat(boolean spaced) {
		this.lineFormat = new CommandLineFormat(spaced);
	}
	//endregion

	//region Parsing
	public Command parse(String commandLine) throws IOException {
		CommandLine parsedLine = lineFormat.parse(commandLine);
		String file = parsedLine.path;
		// The preserve flag is carried into whichever command is built, whatever the direction.
		boolean preserveFileAttributes = CommandOption.PRESERVE_FILE_ATTRIBUTES.in(parsedLine);

        // Read is tested before write, so a line carrying both options is treated as a read.
        if (CommandOption.READ.in(parsedLine)) {
            // When PathTools.isPattern accepts the path, the recursive option is not consulted, so
            // a pattern with recursion still yields a ReadFilesCommand.
            if (PathTools.isPattern(file))
                return new ReadFilesCommand(file, preserveFileAttributes);
            else if (CommandOption.RECURSIVE.in(parsedLine))
                return new ReadDirectoryCommand(file, preserveFileAttributes);
            else
                return new ReadFileCommand(file, preserveFileAttributes);
        }
        else if (CommandOption.WRITE.in(parsedLine)) {
            // Either option alone is enough to build a WriteDirectoryCommand.
            if (CommandOption.RECURSIVE.in (parsedLine) || CommandOption.TARGET_DIRECTORY.in(parsedLine))
                return new WriteDirectoryCommand(file, preserveFileAttributes);
            else
                return new WriteFileCommand(file, preserveFileAttributes);
        }

        // neither a read nor a write command
        throw new IOException(strings[0] + parsedLine);

	}
	//endregion

	//region Formatting
	public String format(Command command) throws IOException {
        throw new IOException(strings[1]);
	}
	//endregion

    //region Static fields
    private static final String[] strings;
    //endregion

    static {
        strings = of();
    }

    /**
     * Decodes the obfuscated message strings.
     */
    private static String[] of() {
        // The two slots match the two throw sites, index 0 in parse and index 1 in format.
        String[] values = new String[2];
        values[0] = decode("");
        values[1] = decode("");
        return values;

    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // Same position-keyed XOR scheme as the other codecs, with this class's own five keys
        // cycling by i % 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
