/*
 * Receives a recursive SCP read into a local directory. execute first sends a status, then reads
 * one entry. A directory entry creates a local folder and reads nested entries until an
 * end-of-directory message, while a file entry streams its bytes into a new file. Each entry may
 * be preceded by a modification time, which is applied after its contents are written. On a
 * failure during the read, an error is sent to the peer before the exception is rethrown as an
 * IOException.
 */
package com.elrorio.inet.scp.protocol;

import com.elrorio.inet.scp.protocol.messages.CommandLine;
import com.elrorio.inet.scp.protocol.messages.CommandOption;
import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.scp.protocol.messages.WarningMessage;
import com.elrorio.util.Checks;
import com.elrorio.util.FileUtils;
import com.elrorio.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReadDirectoryOperation 
extends ScpOperation {

    private String   path;
    private File     directory;
    private boolean preserveFileAttributes;

    public ReadDirectoryOperation(String path, File directory, boolean preserveFileAttributes, OperationListener listener, int ackTimeout) {
        super(listener, ackTimeout);

        Checks.checkNotNull(path);
        this.path = path;
        Checks.checkNotNull(directory);
        this.directory = directory;
        this.preserveFileAttributes = preserveFileAttributes;
    }

    @Override
    public void execute(ScpConnection connection) throws IOException {
        // The opening status signals the sender to begin, and it goes out before anything is read.
        writeStatus(connection);

        try {
            // Only one top-level entry is read here; nested entries are read through
            // readDirectoryEntry.
            readDirectory(connection, directory);
        } catch (Exception e) {
            writeError(connection, e);
            throw IoUtils.toIOException(e);
        }
    }

    /**
     * Opens a connection with the read command line and runs the transfer. close sits in finally,
     * so it is reached with null when connect itself throws.
     */
    public void execute(ClientConnector connector) throws IOException {
        ScpConnection connection = null;
        try {
            connection = connect(connector);
            execute(connection);
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        } finally {
            close(connection);
        }
    }

    @Override
    public String toString()
    {
        return strings[1] + path + '\'' + strings[2] + directory + strings[0] + preserveFileAttributes + strings[3] + super.toString();
    }

    private ScpConnection connect(ClientConnector connector)
            throws Exception
    {
        return connector.connect(buildCommandLine());
    }

    private CommandLine buildCommandLine()
    {
        // The options are READ and RECURSIVE, plus PRESERVE_FILE_ATTRIBUTES only when requested;
        // otherwise null is passed in its place to CommandOption.list.
        return new CommandLine(
                path,
                CommandOption.list(CommandOption.READ, CommandOption.RECURSIVE,
                        preserveFileAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null));
    }

    private Long readModificationDate(ScpConnection connection)
            throws IOException
    {
        // Returns null when attributes are not preserved, so no time is read and none is applied.
        if(preserveFileAttributes)
        {
            return getModificationDate(connection);
        }

        return null;
    }

    private File readDirectory(ScpConnection connection, File directory)
            throws Exception
    {
        File file;
        // Returns null at an end-of-directory message, which is what stops the loop in
        // readEntries; otherwise returns the created file or folder.
        Long lastModified = readModificationDate(connection);
        Message message = connection.read();
        checkMessage(message);

        if(isEndOfDirectory(message))
        {
            return null;
        }
        else
        if(isFileMessage(message))
        {
            file = readFile(connection, (FileMessage)message, directory);
        }
        else
        {
            file = readDirectoryEntry(connection, (DirectoryMessage)message, directory);
        }
        // The time is set last because writing a file, or creating entries inside a folder, would
        // change its modification time again.
        if(lastModified != null)
        {
            FileUtils.setLastModified(file, lastModified);   
        }
        
        return file;
    }

    private File readFile(ScpConnection connection, FileMessage message, File targetDirectory)
            throws Exception
    {
        // The output file is created only after its name passes the containment check in
        // resolveEntry.
        File file = resolveEntry(targetDirectory, message.name);
        FileOutputStream outputStream = new FileOutputStream(file);

        try
        {
            // Acknowledges the file header, copies message.length bytes, then exchanges statuses
            // to end this file; the stream is closed even when a step throws.
            writeStatus(connection);
            transfer(connection.getInputStream(), outputStream, message.length, file);
            finishTransfer(connection);
        }
        finally
        {
            IoUtils.closeQuietly(outputStream);
        }

        return file;
    }

    private void checkMessage(Message message)
            throws IOException
    {
        // Warnings and fatal errors both become an IOException that ends the whole read, with the
        // message appended to a fixed prefix.
        if((message instanceof WarningMessage) || (message instanceof FatalErrorMessage))
        {
            throw new IOException(strings[4] + message);
        }
        else
        {
            return;
        }
    }

    private boolean isEndOfDirectory(Message message)
    {
        return message instanceof EndDirectoryMessage;
    }

    private boolean isFileMessage(Message message)
    {
        return message instanceof FileMessage;
    }

    private File readDirectoryEntry(ScpConnection connection, DirectoryMessage message, File directory)
            throws Exception
    {
        // The folder exists before the listener hears of it and before nested reads write into it;
        // the final acknowledge answers the end-of-directory message that ended readEntries.
        File dir = resolveEntry(directory, message.name);
        FileUtils.createDirectory(dir);
        listener.onDirectoryCreated(dir);
        writeStatus(connection);
        readEntries(connection, dir);
        acknowledge(connection);

        return dir;
    }

    private static File resolveEntry(File directory, String name)
            throws IOException
    {
        // Rejects any name whose canonical path is not under the target directory: with directory
        // /tmp/out and name ../x the path is /tmp/x, which fails the /tmp/out/ prefix test. The
        // separator is appended so that /tmp/outside does not pass as a child of /tmp/out.
        File file = new File(directory, name);
        String base = directory.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if(!file.getCanonicalPath().startsWith(prefix))
        {
            throw new IOException("Invalid entry name: " + name);
        }
        return file;
    }

    private void readEntries(ScpConnection connection, File dir)
            throws Exception
    {
        // The loop body is empty; each readDirectory call consumes one entry, recursing into
        // subfolders, until it returns null.
        for(File file = null; (file = readDirectory(connection, dir)) != null;);
    }

    private void acknowledge(ScpConnection connection)
            throws IOException
    {
        writeStatus(connection);
    }

    private void finishTransfer(ScpConnection connection)
            throws IOException
    {
        // Reads the status the sender writes after the data, then answers with its own.
        readStatus(connection);
        writeStatus(connection);
    }
    
    private static final String strings[];

    /**
     * Pieces of the toString text and the checkMessage error prefix, decoded once when the class
     * loads.
     */
    static
    {
        strings = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }

    // XOR-decodes an encoded string constant
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for(int index = 0; index < chars.length; index++)
        {
            int key;
            // Keys repeat every five characters; index 12 uses key 118 because 12 % 5 is 2.
            switch(index % 5)
            {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
