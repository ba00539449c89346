/*
 * Wraps an exception raised on the terminal, and accept hands the event to the listener's
 * onExceptionEvent.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

/**
 * Simple wrapper for an exception that occurs on the terminal object.
 *
 * @see TerminalListener
 */
public class ExceptionEvent implements TerminalEvent {

    private Exception exception;
    /**
     * Shared by all instances and read by the constructor, so a change affects only events created
     * afterwards.
     */
    public static int mode;

    public ExceptionEvent(Exception exception) {
        // Only mode 0 rejects null and stores the exception; any other mode leaves the field null,
        // so getException returns null.
        if (0 == mode) {
            if (exception == null) {
                throw new NullPointerException(nullMessage);
            }

            this.exception = exception;

        }
    }

    public Exception getException() {
        return exception;
    }

    public void accept(TerminalListener terminalListener) {
        terminalListener.onExceptionEvent(this);
    }

    //- Statics
    //--------------------------------------------------------------------------------------------

    private static final String nullMessage = "".intern();
}
