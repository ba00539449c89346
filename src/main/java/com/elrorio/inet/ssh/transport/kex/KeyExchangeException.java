/*
 * A TransportException subtype in the kex package, built from a message or from a wrapped
 * exception.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.TransportException;

public class KeyExchangeException extends TransportException {

    public KeyExchangeException(String message) {
        super(message);
    }

    public KeyExchangeException(Exception cause) {
        super(cause);
    }
}
