/*
 * Carries the name and mode of a directory record as strings, exactly as given to the constructor.
 */
package com.elrorio.inet.scp.protocol.messages;

/**
 * Start of a directory (record D): its name and mode.
 */
public class DirectoryMessage extends Message {

    public final String name;
    public final String mode;

    public DirectoryMessage(String name, String mode) {
        this.name = name;
        this.mode = mode;
    }
}
