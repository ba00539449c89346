/*
 * Event sent to listeners by Telnet.connect once the socket is open.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public class TelnetConnectedEvent extends EventObject {

    public TelnetConnectedEvent(Telnet source) {
        super(source);
    }
}
