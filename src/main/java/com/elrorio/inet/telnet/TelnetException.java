/*
 * Checked exception from Telnet.connect, wrapping the IOException that stopped it.
 */
package com.elrorio.inet.telnet;

public class TelnetException extends Exception {

    public TelnetException(String message, Throwable cause) {
        super(message, cause);
    }
}
