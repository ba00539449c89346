/*
 * A TransportException subtype built only from a message string.
 */
package com.elrorio.inet.ssh.transport;

public class InvalidHostKeyException extends TransportException {

    public InvalidHostKeyException(String message) {
        super(message);
    }
}
