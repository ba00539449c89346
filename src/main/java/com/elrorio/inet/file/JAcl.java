package com.elrorio.inet.file;

/**
 * An access control list.
 */
public class JAcl {
    /**
     * An access mask of an access control list.
     */
    public static class Mask {
    }
}
