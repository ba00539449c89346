/*
 * Immutable pair of a listing entry's name and its directory flag. toString yields the bare name,
 * so collections of entries print as names.
 */
package com.elrorio.inet.ftp;

/**
 * An entry of a directory listing.
 */
public class FtpFile {

    private final String filename;
    private final boolean directory;

    public FtpFile(String filename, boolean directory) {
        this.filename = filename;
        this.directory = directory;
    }

    public String getFilename() {
        return filename;
    }

    public boolean isDirectory() {
        return directory;
    }

    @Override
    public String toString() {
        return filename;
    }
}
