/*
 * Base for key exchange methods: subclasses get the transport to send and receive through and
 * implement the client and server runs, each returning a KeyCreator with that run's results.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;

import java.io.IOException;
import java.security.KeyPair;

/**
 * A key exchange method run over a transport.
 */
public abstract class KeyExchange {
    private final String name;
    protected Transport transport;

    public KeyExchange(String name, Transport transport) {
        this.name = name;
        this.transport = transport;
    }

    /**
     * Transport.startClient calls this with verifyHostKey set to true.
     */
    public abstract KeyCreator runClient(boolean verifyHostKey, KeyFormat keyFormat) throws IOException;

    public abstract KeyCreator runServer(KeyPair hostKeyPair, KeyFormat keyFormat) throws IOException;
}
