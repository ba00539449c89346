/*
 * Holds a single global boolean that any code can change; false at start.
 */
package com.elrorio.util;

public final class RuntimeFlag {

    public static boolean enabled;

    private RuntimeFlag() {
    }
}
