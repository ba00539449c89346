/*
 * Turns a refused channel open into an exception whose message is the reason code, a space and the
 * description, for example "2 connect failed".
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;

/**
 * The peer refused to open a channel.
 */
public class OpenFailureException extends ConnectionException {

    public OpenFailureException(SshMsgChannelOpenFailure failure) {
        super(failure.getReasonCode() + " " + failure.getDescription());
    }
}
