/*
 * Tells glob patterns from plain paths by looking for '*', '?' or '[' anywhere, so "a[1" counts
 * even without ']'.
 */
package com.elrorio.util;

public final class PathTools {

    private PathTools() {
    }

    /** True when the path holds a glob wildcard. */
    public static boolean isPattern(String path) {
        return path.indexOf('*') >= 0 || path.indexOf('?') >= 0 || path.indexOf('[') >= 0;
    }
}
