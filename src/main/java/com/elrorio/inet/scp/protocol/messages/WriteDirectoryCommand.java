/*
 * Command subclass for receiving into a directory; the path and flag go straight to Command.
 */
package com.elrorio.inet.scp.protocol.messages;

/**
 * Receive files into a directory.
 */
public class WriteDirectoryCommand extends Command {

    public WriteDirectoryCommand(String path, boolean preserveFileAttributes) {
        super(path, preserveFileAttributes);
    }
}
