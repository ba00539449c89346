/*
 * Command subclass for receiving a single file; it carries only the path and flag.
 */
package com.elrorio.inet.scp.protocol.messages;

/**
 * Receive one file.
 */
public class WriteFileCommand extends Command {

    public WriteFileCommand(String path, boolean preserveFileAttributes) {
        super(path, preserveFileAttributes);
    }
}
