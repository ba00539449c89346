/*
 * Turns any Throwable into an IOException: an IOException comes back unchanged and anything else
 * becomes the cause of a new one.
 */
package com.elrorio.util;

import java.io.IOException;

public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /** The argument itself when it is an IOException, otherwise an IOException caused by it. */
    public static IOException asIOException(Throwable t) {
        if (t instanceof IOException) {
            return (IOException) t;
        }
        return new IOException(t);
    }
}
