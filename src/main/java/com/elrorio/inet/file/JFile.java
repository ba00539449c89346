/*
 * Declares a single accessor, returning the path that names an entry.
 */
package com.elrorio.inet.file;

/**
 * A file or folder on some file system, named by its path.
 */
public interface JFile {
    String getPath();
}
