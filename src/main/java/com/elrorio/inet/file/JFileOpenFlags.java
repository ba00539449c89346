/*
 * Wraps one int of open-mode bits without checking them.
 */
package com.elrorio.inet.file;

/**
 * The flags a file is opened with (the SFTP pflags bits).
 */
public class JFileOpenFlags {
    /**
     * The bits combine with OR; for example, WRITE | CREATE | TRUNCATE is 0x02 + 0x08 + 0x10 =
     * 0x1A.
     */
    public static final int READ = 0x01;
    public static final int WRITE = 0x02;
    public static final int APPEND = 0x04;
    public static final int CREATE = 0x08;
    public static final int TRUNCATE = 0x10;
    public static final int EXCLUSIVE = 0x20;
    public static final int TEXT = 0x40;

    private final int flags;

    public JFileOpenFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }
}
