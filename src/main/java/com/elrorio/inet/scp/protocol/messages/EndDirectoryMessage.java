package com.elrorio.inet.scp.protocol.messages;

/**
 * End of the current directory (record E).
 */
public class EndDirectoryMessage extends Message {
}
