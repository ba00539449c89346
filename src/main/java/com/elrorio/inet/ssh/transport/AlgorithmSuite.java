/*
 * Pairs the client's and the server's KEXINIT messages exactly as given, with no negotiation;
 * Transport builds one after exchanging them and returns it from getCurrentSuite.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;

/**
 * The KEXINIT messages both sides sent.
 */
public class AlgorithmSuite {
    private final SshMsgKexInit clientInitMsg;
    private final SshMsgKexInit serverInitMsg;

    public AlgorithmSuite(SshMsgKexInit clientInitMsg, SshMsgKexInit serverInitMsg) {
        this.clientInitMsg = clientInitMsg;
        this.serverInitMsg = serverInitMsg;
    }

    public SshMsgKexInit getClientInitMsg() {
        return clientInitMsg;
    }

    public SshMsgKexInit getServerInitMsg() {
        return serverInitMsg;
    }
}
