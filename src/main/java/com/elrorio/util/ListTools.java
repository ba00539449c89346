/*
 * Creates an empty mutable ArrayList whose element type is inferred at the call.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.List;

public final class ListTools {

    private ListTools() {
    }

    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }
}
