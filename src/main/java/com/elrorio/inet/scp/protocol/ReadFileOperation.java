/*
 * Receives a single file over SCP and writes its bytes to a stream the caller supplies. execute
 * acknowledges the start, optionally reads the remote modification time, and requires a file
 * header. It then copies the number of bytes the header gives and exchanges final statuses. The
 * modification time is kept in a field that getSourceModificationDate exposes after the run, and
 * it is cleared at the start of every run.
 */
package com.elrorio.inet.scp.protocol;

import com.elrorio.inet.scp.protocol.messages.CommandLine;
import com.elrorio.inet.scp.protocol.messages.CommandOption;
import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;

public class ReadFileOperation
extends ScpOperation {

    protected String sourcePath;
    protected OutputStream destination;
    protected boolean preserveFileAttributes;
    /**
     * Null until a run with preserveFileAttributes reads a time; a run without that option leaves
     * it null.
     */
    protected Long sourceModificationDate;

    public ReadFileOperation(String sourcePath, OutputStream destinationStream, boolean preserveFileAttributes,
                             OperationListener listener, int ackTimeout) {
        super(listener, ackTimeout);

        Checks.checkNotNull(destinationStream);
        destination = destinationStream;
        Checks.checkNotNull(sourcePath);
        this.sourcePath = sourcePath;
        this.preserveFileAttributes = preserveFileAttributes;
    }

    public Long getSourceModificationDate() {
        return sourceModificationDate;
    }

    @Override
    public void execute(ScpConnection connection) throws IOException {
        // Cleared first, so a reused operation never reports the time from an earlier run.
        resetModificationDate();
        writeStatus(connection);
        readModificationDate(connection);
        // The header is read before the try, so a missing or wrong header is thrown without
        // writeError being sent to the peer.
        FileMessage fileMessage = readFileMessage(connection);

        try {
            transferFile(connection, fileMessage);
            finishTransfer(connection);
        } catch (Exception e) {
            writeError(connection, e);
            throw IoUtils.toIOException(e);
        }
    }

    /**
     * Opens a connection with the read command line and runs the transfer. close sits in finally,
     * so it is reached with null when connect throws.
     */
    public void execute(ClientConnector connector)
            throws IOException
    {
        ScpConnection connection = null;
        try
        {
            connection = connect(connector);
            execute(connection);
        }
        catch(Exception e)
        {
            throw IoUtils.toIOException(e);
        }
        finally
        {
            close(connection);
        }
    }

    @Override
    public String toString() {
        return strings[3] + sourcePath + '\'' + strings[0] + destination + strings[1] + preserveFileAttributes +
                strings[2] + sourceModificationDate + strings[4] + super.toString();
    }

    private ScpConnection connect(ClientConnector connector)
            throws Exception
    {
        return connector.connect(buildCommandLine());
    }

    private CommandLine buildCommandLine()
    {
        // Unlike the directory read, no RECURSIVE option is sent, so the peer is asked for one
        // file.
        return new CommandLine(sourcePath,
                CommandOption.list(CommandOption.READ,
                preserveFileAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null));
    }

    private void resetModificationDate() {
        sourceModificationDate = null;
    }

    private void readModificationDate(ScpConnection connection)
            throws IOException
    {
        if(preserveFileAttributes)
        {
            sourceModificationDate = getModificationDate(connection);
        }
    }

    private FileMessage readFileMessage(ScpConnection connection)
            throws IOException
    {
        try
        {
            // Any message other than a file header fails the read. The status is written only
            // after the check passes, as the acknowledgement of the header.
            Message message = connection.read();
            checkFileMessage(message);
            writeStatus(connection);

            return (FileMessage)message;
        }
        catch(Exception e)
        {
            throw IoUtils.toIOException(e);
        }
    }

    private void checkFileMessage(Message message)
            throws IOException
    {
        if(!(message instanceof FileMessage))
        {
            throw new IOException(strings[5] + message);
        }
    }

    private void finishTransfer(ScpConnection connection)
            throws IOException
    {
        // Reads the sender's status after the data, then replies, closing the exchange for this
        // file.
        readStatus(connection);
        writeStatus(connection);
    }

    private void transferFile(ScpConnection connection, FileMessage message)
            throws Exception
    {
        // Copies message.length bytes from the connection into destination. No local file is
        // involved, so null is passed where the directory read passes its target file.
        transfer(connection.getInputStream(), destination, message.length, null);
    }

    private static final String strings[];

    static
    {
        strings = new String[] {
                decode(""),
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
            // Keys repeat every five characters; index 8 uses key 63 because 8 % 5 is 3.
            switch(index % 5)
            {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
