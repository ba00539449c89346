/*
 * Command subclass for a directory-tree read; it adds nothing beyond the path and flag.
 */
package com.elrorio.inet.scp.protocol.messages;

/**
 * Send a directory tree.
 */
public class ReadDirectoryCommand extends Command {

    public ReadDirectoryCommand(String path, boolean preserveFileAttributes) {
        super(path, preserveFileAttributes);
    }
}
