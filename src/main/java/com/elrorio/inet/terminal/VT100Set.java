/*
 * Builds the single table that maps VT100 escape sequences to their command singletons. It is
 * built once when the class loads and is reached only through getInstance.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.DSRCommand;
import com.elrorio.inet.terminal.commands.EDCommand;
import com.elrorio.inet.terminal.commands.ELCommand;
import com.elrorio.inet.terminal.commands.HTSCommand;
import com.elrorio.inet.terminal.commands.INDCommand;
import com.elrorio.inet.terminal.commands.NELCommand;
import com.elrorio.inet.terminal.commands.RICommand;
import com.elrorio.inet.terminal.commands.RMCommand;
import com.elrorio.inet.terminal.commands.SCSG00Command;
import com.elrorio.inet.terminal.commands.SCSG0BCommand;
import com.elrorio.inet.terminal.commands.SCSG10Command;
import com.elrorio.inet.terminal.commands.SCSG1BCommand;
import com.elrorio.inet.terminal.commands.SMCommand;
import com.elrorio.inet.terminal.commands.TBCCommand;

/** The VT100 (ANSI) commands. */
public class VT100Set extends CommandSet {

    private static final VT100Set INSTANCE = new VT100Set();

    private VT100Set() {
        // These keys hold only ESC, the bracket and the final character, with no parameter digits.
        // A command gets its numbers through the values argument.
        add("\u001b[J", EDCommand.getInstance());
        add("\u001b[K", ELCommand.getInstance());
        add("\u001b[n", DSRCommand.getInstance());
        add("\u001b[h", SMCommand.getInstance());
        add("\u001b[l", RMCommand.getInstance());
        add("\u001b[g", TBCCommand.getInstance());
        // These keys are ESC followed by one letter, with no bracket.
        add("\u001bD", INDCommand.getInstance());
        add("\u001bE", NELCommand.getInstance());
        add("\u001bM", RICommand.getInstance());
        add("\u001bH", HTSCommand.getInstance());
        // ESC ( designates the G0 set and ESC ) the G1 set. The final 0 names DEC Special Graphics
        // and B names ASCII. SI and SO then invoke G0 or G1.
        add("\u001b(0", SCSG00Command.getInstance());
        add("\u001b(B", SCSG0BCommand.getInstance());
        add("\u001b)0", SCSG10Command.getInstance());
        add("\u001b)B", SCSG1BCommand.getInstance());
    }

    public static VT100Set getInstance() {
        return INSTANCE;
    }
}
