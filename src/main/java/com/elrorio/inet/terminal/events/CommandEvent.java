/*
 * Immutable terminal event that pairs a canonical command form with a value. Its accept method
 * calls the listener's onCommandEvent, so listeners get it without type checks.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

public class CommandEvent implements TerminalEvent {

    private final String canonicalForm;
    private final String value;

    public CommandEvent(String canonicalForm, String value) {
        // Both arguments are required; a null in either throws NullPointerException before any
        // field is set.
        if(null == canonicalForm || null == value) {
            throw new NullPointerException(nullMessage);
        }

        this.canonicalForm = canonicalForm;
        this.value = value;
    }

    public String getCanonicalForm() {
        return canonicalForm;
    }

    public String getValue() {
        return value;
    }

    public void accept(TerminalListener terminalListener) {
        terminalListener.onCommandEvent(this);
    }

    //- Statics
    //-----------------------------------------------------------------------

    private static final String nullMessage = "".intern();

}
