/*
 * Listener contract for terminal events: each event's accept calls the one method here that
 * matches its type. The java.util.Observer parent also requires update.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;

import java.util.Observer;

/** Observes a {@link Terminal} (register with {@code addObserver}); each event calls one method. */
public interface TerminalListener extends Observer {

    void onExceptionEvent(ExceptionEvent e);

    void onCommandEvent(CommandEvent e);

    void onCellEvent(CellEvent e);
}
