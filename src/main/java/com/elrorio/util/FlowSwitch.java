/*
 * One shared, publicly writable boolean switch, false until some code sets it.
 */
package com.elrorio.util;

public final class FlowSwitch {

    public static boolean enabled;

    private FlowSwitch() {
    }
}
