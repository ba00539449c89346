/*
 * Event carrying a piece of decoded received text, created by Telnet.fireDataReceived.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public class TelnetDataReceivedEvent extends EventObject {

    private final String data;

    public TelnetDataReceivedEvent(Telnet source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
