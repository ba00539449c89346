/*
 * Holds one side's identification line exactly as given; toString returns it unchanged.
 */
package com.elrorio.inet.ssh.transport;

/**
 * The identification line of one side (RFC 4253 section 4.2), without CR LF.
 */
public class ProtocolVersion {
    private final String line;

    public ProtocolVersion(String line) {
        this.line = line;
    }

    @Override
    public String toString() {
        return line;
    }
}
