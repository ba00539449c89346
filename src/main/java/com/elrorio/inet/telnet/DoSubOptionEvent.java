/*
 * Event telling listeners that a subnegotiation (IAC SB) arrived for an option; its payload is
 * skipped and not carried.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public class DoSubOptionEvent extends EventObject {

    private final TelnetOption option;

    public DoSubOptionEvent(Telnet source, TelnetOption option) {
        super(source);
        this.option = option;
    }

    public TelnetOption getOption() {
        return option;
    }
}
