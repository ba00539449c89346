/*
 * Converts between bytes and characters. Only decode may throw.
 */
package com.elrorio.inet.util;

/**
 * A text codec: bytes to characters and back.
 */
public interface Codec {

    char[] encode(byte[] data);

    byte[] decode(char[] data) throws Exception;
}
