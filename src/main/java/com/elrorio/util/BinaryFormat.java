/*
 * Contract for turning bytes, whole or a slice, into text and back.
 */
package com.elrorio.util;

/**
 * Converts binary data to and from text.
 */
public interface BinaryFormat {

    String format(byte[] data);

    String format(byte[] data, int offset, int length);

    byte[] parse(String text);
}
