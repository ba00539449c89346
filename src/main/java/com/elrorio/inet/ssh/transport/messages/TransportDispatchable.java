/*
 * Messages implement accept by calling the dispatcher method for their type.
 */
package com.elrorio.inet.ssh.transport.messages;

/**
 * A transport message that hands itself to the matching dispatcher method.
 */
public interface TransportDispatchable {

    boolean accept(TransportMessageDispatcher transportMessageDispatcher);
}
