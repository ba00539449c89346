/*
 * Sorts each incoming connection-layer message by its type code and hands it on. Global and
 * channel open requests go to Connection's handler methods, replies to requests and opens go to
 * the connection's queue, and every per-channel message goes to the channel whose number it names.
 * A message whose type is not listed, or whose channel is not registered, is dropped without an
 * error.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.connection.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.transport.Message;

/**
 * Routes the messages a connection receives: requests to their handlers, replies to the waiting
 * caller, channel messages to their channel. Anything else is dropped.
 */
public class Connection$Dispatcher {
    /**
     * The connection whose handlers, queue and channel table every dispatch uses; one dispatcher
     * serves one connection.
     */
    private final Connection connection;

    public Connection$Dispatcher(Connection connection) {
        this.connection = connection;
    }

    public void dispatch(Message message) {
        // Each case casts to the class that matches its type code, so a message must be an
        // instance of the class its getType names, or the cast throws ClassCastException.
        switch (message.getType()) {
            case SshMsgGlobalRequest.TYPE:
                connection.handleGlobalRequest((SshMsgGlobalRequest) message);
                break;
            case SshMsgChannelOpen.TYPE:
                connection.handleChannelRequest((SshMsgChannelOpen) message);
                break;
            // These four reply types share one branch and go to enqueueMessage unchanged, unlike
            // requests, which go to a handler method.
            case SshMsgRequestSuccess.TYPE:
            case SshMsgRequestFailure.TYPE:
            case SshMsgChannelOpenConfirmation.TYPE:
            case SshMsgChannelOpenFailure.TYPE:
                connection.enqueueMessage(message);
                break;
            case SshMsgChannelWindowAdjust.TYPE:
                // From here on the cases differ only in the cast used to read the recipient
                // channel number; the message itself is passed on unchanged.
                toChannel(((SshMsgChannelWindowAdjust) message).getRecipientChannel(), message);
                break;
            case SshMsgChannelData.TYPE:
                toChannel(((SshMsgChannelData) message).getRecipientChannel(), message);
                break;
            case SshMsgChannelExtendedData.TYPE:
                toChannel(((SshMsgChannelExtendedData) message).getRecipientChannel(), message);
                break;
            case SshMsgChannelEof.TYPE:
                toChannel(((SshMsgChannelEof) message).getRecipientChannel(), message);
                break;
            case SshMsgChannelClose.TYPE:
                toChannel(((SshMsgChannelClose) message).getRecipientChannel(), message);
                break;
            case SshMsgChannelRequest.TYPE:
                toChannel(((SshMsgChannelRequest) message).getRecipientChannel(), message);
                break;
            case SshMsgChannelSuccess.TYPE:
                toChannel(((SshMsgChannelSuccess) message).getRecipientChannel(), message);
                break;
            case SshMsgChannelFailure.TYPE:
                toChannel(((SshMsgChannelFailure) message).getRecipientChannel(), message);
                break;
            default:
                break;
        }
    }

    /**
     * Looks the channel up in the connection's table by recipient number. A missing entry, as
     * happens after a channel has closed and removed itself, means the message is dropped.
     */
    private void toChannel(long recipientChannel, Message message) {
        Channel channel = connection.channels.get(recipientChannel);
        if (channel != null) {
            channel.receive(message);
        }
    }
}
