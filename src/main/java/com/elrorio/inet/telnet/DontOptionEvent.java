/*
 * Event telling listeners that the peer sent DONT for an option; Telnet.fireOption builds it from
 * the received code.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public class DontOptionEvent extends EventObject {

    private final TelnetOption option;

    public DontOptionEvent(Telnet source, TelnetOption option) {
        super(source);
        this.option = option;
    }

    public TelnetOption getOption() {
        return option;
    }
}
