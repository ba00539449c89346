/*
 * Decodes the whole buffer with the platform's default charset and never reads further bytes from
 * the stream.
 */
package com.elrorio.inet.telnet;

import java.io.InputStream;

/** One byte, one character, in the platform charset. */
public class Telnet$DefaultDecoder extends Telnet$ByteDecoder {

    public Telnet$DefaultDecoder(Telnet telnet) {
        super(telnet);
    }

    @Override
    public String getDecodedString(byte[] buffer, InputStream input) {
        return new String(buffer);
    }
}
