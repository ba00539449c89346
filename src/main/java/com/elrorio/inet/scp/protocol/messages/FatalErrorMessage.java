/*
 * Holds the error text of a fatal status record, set once at construction.
 */
package com.elrorio.inet.scp.protocol.messages;

/**
 * Fatal error status with its message.
 */
public class FatalErrorMessage extends Message {

    public final String message;

    public FatalErrorMessage(String message) {
        this.message = message;
    }
}
