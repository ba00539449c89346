/*
 * Pairs a path with its command-line options. CommandOption.in checks membership in this list, and
 * the list keeps the order and any duplicates as given.
 */
package com.elrorio.inet.scp.protocol.messages;

import java.util.List;

/**
 * An scp command line: the options and the path.
 */
public class CommandLine {

    public final String path;
    public final List<CommandOption> options;

    public CommandLine(String path, List<CommandOption> options) {
        this.path = path;
        this.options = options;
    }
}
