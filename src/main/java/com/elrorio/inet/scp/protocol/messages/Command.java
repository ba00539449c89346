/*
 * Base of the parsed scp commands. It holds the path and the preserve-attributes flag, and the
 * subclass type tells which transfer to run.
 */
package com.elrorio.inet.scp.protocol.messages;

/**
 * A parsed scp command: the path and whether file attributes are preserved.
 */
public abstract class Command {

    public final String path;
    public final boolean preserveFileAttributes;

    protected Command(String path, boolean preserveFileAttributes) {
        this.path = path;
        this.preserveFileAttributes = preserveFileAttributes;
    }
}
