/*
 * Throws a NullPointerException, with no message, for a null argument.
 */
package com.elrorio.util;

/**
 * Assertions on arguments.
 */
public final class Assert {

    private Assert() {
    }

    public static void notNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
