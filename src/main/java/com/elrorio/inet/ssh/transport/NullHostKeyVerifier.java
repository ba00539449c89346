/*
 * A HostKeyVerifier whose verify returns without throwing for any address and key; it has no
 * fields, so serializing it stores nothing.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Host key verifier that accepts every key.
 */
public class NullHostKeyVerifier implements HostKeyVerifier, Serializable {

    public void verify(InetAddress address, byte[] hostKey) {
        // every host key is accepted
    }
}
