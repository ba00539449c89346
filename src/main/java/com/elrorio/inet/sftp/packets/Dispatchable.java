/*
 * Double dispatch: each request packet calls the dispatcher method for its own type, so a server
 * needs no switch on the type.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * A request packet that hands itself to the matching method of a {@link PacketDispatcher}.
 */
public interface Dispatchable {
    SftpPacket accept(PacketDispatcher dispatcher) throws IOException;
}
