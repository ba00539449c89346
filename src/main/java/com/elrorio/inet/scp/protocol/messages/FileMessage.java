/*
 * Fields are public and mutable, starting as null and 0.
 */
package com.elrorio.inet.scp.protocol.messages;

/**
 * A file that follows (record C): its name and length in bytes.
 */
public class FileMessage extends Message {

    public String name;
    public long length;
}
