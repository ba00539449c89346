/*
 * Holds the single table of VT52 sequences, each ESC followed by one letter, mapped to their
 * command singletons. The table is filled once when the class loads.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.EELCommand;
import com.elrorio.inet.terminal.commands.EESCommand;
import com.elrorio.inet.terminal.commands.GMCommand;

/** The VT52 commands. */
public class VT52Set extends CommandSet {

    private static final VT52Set INSTANCE = new VT52Set();

    private VT52Set() {
        add("\u001bK", EELCommand.getInstance());
        add("\u001bJ", EESCommand.getInstance());
        add("\u001bF", GMCommand.getInstance());
    }

    public static VT52Set getInstance() {
        return INSTANCE;
    }
}
