/*
 * Synchronized, so concurrent callers never receive the same value.
 */
package com.elrorio.inet.ssh.util;

/**
 * Counter handing out 0, 1, 2, ...
 */
public class Sequence {
    private long next;

    public synchronized long nextValue() {
        return next++;
    }
}
