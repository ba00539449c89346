/*
 * Command subclass for a single-file read; only its type differs.
 */
package com.elrorio.inet.scp.protocol.messages;

/**
 * Send one file.
 */
public class ReadFileCommand extends Command {

    public ReadFileCommand(String path, boolean preserveFileAttributes) {
        super(path, preserveFileAttributes);
    }
}
