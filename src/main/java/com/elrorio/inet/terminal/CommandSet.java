package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.CANCommand;
import com.elrorio.inet.terminal.commands.CRCommand;
import com.elrorio.inet.terminal.commands.ControlCommand;
import com.elrorio.inet.terminal.commands.ESCCommand;
import com.elrorio.inet.terminal.commands.HTCommand;
import com.elrorio.inet.terminal.commands.LFCommand;
import com.elrorio.inet.terminal.commands.NullCommand;
import com.elrorio.inet.terminal.commands.SICommand;
import com.elrorio.inet.terminal.commands.SOCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * The commands of a terminal type, keyed by the control character or by the form of the escape
 * sequence without its parameters (ESC, '[' for a control sequence, intermediates, final byte).
 */
public abstract class CommandSet {

    private final Map<String, ControlCommand> commands = new HashMap<String, ControlCommand>();

    CommandSet() {
        add("\u001b", ESCCommand.getInstance());
        add("\r", CRCommand.getInstance());
        add("\n", LFCommand.getInstance());
        add("\t", HTCommand.getInstance());
        add("\u000e", SOCommand.getInstance());
        add("\u000f", SICommand.getInstance());
        add("\u0018", CANCommand.getInstance());
        add("\u001a", CANCommand.getInstance());
    }

    void add(String key, ControlCommand command) {
        commands.put(key, command);
    }

    /** True for the C0 controls and DEL. */
    public boolean isControlChar(char c) {
        return c < 0x20 || c == 0x7f;
    }

    /** The command for the key, or a command that does nothing. */
    public ControlCommand getCommand(String key) {
        ControlCommand command = commands.get(key);
        return command != null ? command : NullCommand.getInstance();
    }
}
