/*
 * Wraps file-system calls that report failure through a return value, so that failure instead
 * throws IOException carrying the path.
 */
package com.elrorio.util;

import java.io.File;
import java.io.IOException;

public final class FileUtils {

    private FileUtils() {
    }

    public static void createDirectory(File dir) throws IOException {
        // The result of mkdirs is ignored, since it is false for a directory that already exists;
        // isDirectory decides instead.
        dir.mkdirs();
        if (!dir.isDirectory()) {
            throw new IOException(dir.getPath());
        }
    }

    public static void setLastModified(File file, long time) throws IOException {
        if (!file.setLastModified(time)) {
            throw new IOException(file.getPath());
        }
    }
}
