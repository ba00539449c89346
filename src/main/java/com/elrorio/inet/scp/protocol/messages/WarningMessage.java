package com.elrorio.inet.scp.protocol.messages;

/**
 * Warning status from the peer.
 */
public class WarningMessage extends Message {
}
