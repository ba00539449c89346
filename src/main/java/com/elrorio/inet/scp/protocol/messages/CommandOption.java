/*
 * Maps scp option letters to enum constants in both directions: value gives the letter and
 * valueOf(char) finds the constant. list builds an options list from the given options, and in
 * tests one option against a CommandLine.
 */
package com.elrorio.inet.scp.protocol.messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of the scp command line, each with its option letter.
 */
public enum CommandOption {

    READ('f'),
    WRITE('t'),
    RECURSIVE('r'),
    PRESERVE_FILE_ATTRIBUTES('p'),
    TARGET_DIRECTORY('d');

    public final char value;

    CommandOption(char value) {
        this.value = value;
    }

    /** The given options in order, null entries left out. */
    public static List<CommandOption> list(CommandOption... options) {
        List<CommandOption> list = new ArrayList<CommandOption>();
        for (CommandOption option : options) {
            // Skipping null lets a caller pass an option chosen by a condition, e.g. list(READ,
            // flag ? RECURSIVE : null) gives [READ] when flag is false.
            if (option != null) {
                list.add(option);
            }
        }
        return list;
    }

    public boolean in(CommandLine line) {
        return line.options.contains(this);
    }

    /** The option with the given letter; IllegalArgumentException for an unknown letter. */
    public static CommandOption valueOf(char value) {
        // Linear search over values(). For example, 'r' returns RECURSIVE, while 'x' falls through
        // to the exception with message "x".
        for (CommandOption option : values()) {
            if (option.value == value) {
                return option;
            }
        }
        throw new IllegalArgumentException(String.valueOf(value));
    }
}
