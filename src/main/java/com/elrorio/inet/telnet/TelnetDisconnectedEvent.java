/*
 * Event sent to listeners by Telnet.disconnect after the socket is closed.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public class TelnetDisconnectedEvent extends EventObject {

    public TelnetDisconnectedEvent(Telnet source) {
        super(source);
    }
}
