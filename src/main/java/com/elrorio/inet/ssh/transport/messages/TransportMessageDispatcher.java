/*
 * Callbacks, one per transport message type, called from accept implementations.
 */
package com.elrorio.inet.ssh.transport.messages;

public interface TransportMessageDispatcher {

    boolean onSshMsgIgnore(SshMsgIgnore message);

    boolean onSshMsgUnknown(SshMsgUnknown message);
}
