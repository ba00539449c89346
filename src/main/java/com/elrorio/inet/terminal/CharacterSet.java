/*
 * Implementations map one char to one char, with no other state passed in.
 */
package com.elrorio.inet.terminal;

/** Maps a received character to the character shown. */
public interface CharacterSet {

    char encode(char c);
}
