/*
 * Carries one progress report for an SCP file transfer: the file name, bytes moved so far, total
 * size and direction, all fixed at construction. Listeners receive it through accept, which calls
 * their progress method. The text passed to the mode check is built once, when the class loads.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Checks;

public final class ScpTransferProgressEvent
extends ScpEvent {

    /**
     * Direction codes; the constructor checks mode against the range from UPLOAD to DOWNLOAD, so a
     * new code must fit inside that check.
     */
    public static final int UPLOAD   = 0;
    public static final int DOWNLOAD = 1;

    private final long size;
    private final long transferredBytes;
    private final int  mode;
    private final String  filename;
    private static final String MODE_TEXT;

    static {
        MODE_TEXT = decode("");
    }

    public ScpTransferProgressEvent(Scp scp, String fileName, long transferredBytes, long fileSize, int mode) {
        super(scp);

        // No check ties transferredBytes to fileSize, so either may hold any long value.
        Checks.checkNotNull(fileName);
        Checks.checkInRange(mode, UPLOAD, DOWNLOAD, MODE_TEXT);
        filename = fileName;
        this.transferredBytes = transferredBytes;
        size = fileSize;
        this.mode = mode;
    }

    public String getFilename()
    {
        return filename;
    }

    public long getTransferredBytes()
    {
        return transferredBytes;
    }

    public long getSize()
    {
        return size;
    }

    public int getMode()
    {
        return mode;
    }

    @Override
    public void accept(ScpEventListener scpEventListener) {
        scpEventListener.progress(this);
    }

    // XOR-decodes an encoded string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Keys repeat every five characters; index 7 uses key 98 because 7 % 5 is 2.
            switch (index % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
