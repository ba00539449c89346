/*
 * Command subclass for the pattern read; only its type sets it apart from ReadFileCommand.
 */
package com.elrorio.inet.scp.protocol.messages;

/**
 * Send the files a pattern matches.
 */
public class ReadFilesCommand extends Command {

    public ReadFilesCommand(String path, boolean preserveFileAttributes) {
        super(path, preserveFileAttributes);
    }
}
