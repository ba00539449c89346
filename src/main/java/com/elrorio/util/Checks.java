/*
 * Throws NullPointerException, IllegalArgumentException or IndexOutOfBoundsException when an
 * argument breaks a rule. Most methods are alternative names that forward to checkNotNull,
 * checkArgument or checkMin, so each rule is kept in one place.
 */
package com.elrorio.util;

/**
 * Argument checks.
 */
public final class Checks {

    /**
     * Public mutable booleans; no method in this class reads them.
     */
    public static boolean flag;
    public static boolean toggle;
    public static boolean flowFlag;

    private Checks() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void notNull(Object value) {
        checkNotNull(value);
    }

    public static void requireNonNull(Object value) {
        checkNotNull(value);
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notEmpty(String value) {
        // A null string gets NullPointerException before the emptiness test.
        checkNotNull(value);
        if (value.length() == 0) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkInRange(long value, long min, long max, String message) {
        // Both ends are inclusive: value 5 in the range 5 to 10 passes, and so does 10.
        checkArgument(value >= min && value <= max, message);
    }

    public static void checkRange(long value, long min, long max, String message) {
        checkInRange(value, min, max, message);
    }

    public static void checkMin(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkNotLess(long value, long min, String message) {
        checkMin(value, min, message);
    }

    public static void notLessThan(long value, long min, String message) {
        checkMin(value, min, message);
    }

    public static void requireAtLeast(long value, long min, String message) {
        checkMin(value, min, message);
    }

    public static void requireGreaterThan(long value, long min, String message) {
        // Strict, unlike checkMin: a value equal to min fails.
        checkArgument(value > min, message);
    }

    public static void checkBounds(byte[] data, int off, int len) {
        checkNotNull(data);
        // Written as off > data.length - len rather than off + len > data.length so a huge len
        // cannot overflow int: with 10 bytes, off 5 and len Integer.MAX_VALUE, 10 - len is
        // negative and the check throws.
        if (off < 0 || len < 0 || off > data.length - len) {
            throw new IndexOutOfBoundsException();
        }
    }
}
