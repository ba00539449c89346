/*
 * Each event type implements accept by calling its own listener method.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

/** An event of a terminal, handed to the matching listener method. */
public interface TerminalEvent {

    void accept(TerminalListener terminalListener);
}
