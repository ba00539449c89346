/*
 * An event that reports a rename, carrying the old name, the new name and the path where it
 * happened. accept sends it to a listener's renameFile method, and toString joins the three values
 * with separators from a string table of three entries that the static block builds.
 */
package com.elrorio.inet.ftp;

public class FtpRenameFileEvent extends FtpEvent {

    private String oldName;
    private String newName;
    private String path;
    /**
     * Three separators that toString places before the old name, before the new name and before
     * the path.
     */
    private static final String[] strings;
    
    // Decodes the XOR-encoded string table.
    static {
        // Each entry is rebuilt by XORing every character with one of five keys chosen by its
        // index modulo 5.
        String table[] = new String[3];
        int index = 0;
        char chars[] = "".toCharArray();
        int length = chars.length;
        do {
            if (length <= index) {
                break;
            }
            char ch = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 90;
                    break;

                case 1:
                    key = 46;
                    break;

                case 2:
                    key = 67;
                    break;

                case 3:
                    key = 52;
                    break;

                default:
                    key = 100;
                    break;
            }
            chars[index] = (char) (ch ^ key);
            index++;
        } while (true);
        String s = (new String(chars)).intern();
        table[0] = s;
        index = 0;
        chars = "".toCharArray();
        length = chars.length;
        do {
            if (length <= index) {
                break;
            }
            char ch = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 90;
                    break;

                case 1:
                    key = 46;
                    break;

                case 2:
                    key = 67;
                    break;

                case 3:
                    key = 52;
                    break;

                default:
                    key = 100;
                    break;
            }
            chars[index] = (char) (ch ^ key);
            index++;
        } while (true);
        s = (new String(chars)).intern();
        table[1] = s;
        index = 0;
        chars = "".toCharArray();
        length = chars.length;
        do {
            if (length <= index) {
                break;
            }
            char ch = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 90;
                    break;

                case 1:
                    key = 46;
                    break;

                case 2:
                    key = 67;
                    break;

                case 3:
                    key = 52;
                    break;

                default:
                    key = 100;
                    break;
            }
            chars[index] = (char) (ch ^ key);
            index++;
        } while (true);
        s = (new String(chars)).intern();
        table[2] = s;
        strings = table;
        
    }
    
    /**
     * Stores the values as they are given; none of them is checked for null.
     */
    public FtpRenameFileEvent(Object source, String oldName, String newName, String path) {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.path = path;
    }

    /**
     * Double dispatch: the event picks the listener callback itself, so fireEvent can deliver any
     * event type without casting. When FtpEvent.flowMode is zero, a null listener is ignored.
     */
    @Override
    public void accept(FtpListener listener) {
        if (FtpEvent.flowMode == 0) {
            if (listener == null) {
                return;
            }
        }
        listener.renameFile(this);
    }

    public String getPath() {
        return path;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

    @Override
    public String toString() {
        // String concatenation prints a null name or path as "null" instead of throwing.
        return (strings[2] + oldName + strings[1] + newName + strings[0] + path);
    }

}
