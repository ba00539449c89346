/*
 * Holds one process-wide boolean that any code may read or set; false until set.
 */
package com.elrorio.util;

public final class Flags {

    public static boolean enabled;

    private Flags() {
    }
}
