package com.elrorio.inet.scp.protocol.messages;

/**
 * A record of the scp protocol.
 */
public abstract class Message {
}
