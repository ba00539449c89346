/*
 * Immutable wrapper for an option code as it is received or sent in a single byte.
 */
package com.elrorio.inet.telnet;

/** A telnet option by its code (RFC 855). */
public class TelnetOption {

    private final int code;

    public TelnetOption(int code) {
        this.code = code;
    }

    public int getOptionCode() {
        return code;
    }
}
