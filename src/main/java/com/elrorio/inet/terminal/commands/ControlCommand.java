/*
 * Both methods take numeric parameters and the terminal they act on or send through.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/** A control function: {@code execute} applies it received, {@code send} transmits it to the host. */
public interface ControlCommand {

    void execute(int[] values, Terminal terminal);

    void send(int[] values, Terminal terminal);
}
