/*
 * Carries one static boolean open to every caller; false until set.
 */
package com.elrorio.util;

public final class Toggle {

    public static boolean flag;

    private Toggle() {
    }
}
