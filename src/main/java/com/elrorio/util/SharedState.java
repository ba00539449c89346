/*
 * Exposes one public static boolean, forma, shared by all code; false until set.
 */
package com.elrorio.util;

public final class SharedState {

    public static boolean forma;

    private SharedState() {
    }
}
