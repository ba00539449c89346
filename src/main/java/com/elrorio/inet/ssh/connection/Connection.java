/*
 * Implements the SSH connection layer over a Transport: it registers the channel and
 * global-request message types, then runs a daemon reader thread that hands each incoming message
 * to a dispatcher. Requests that expect an answer go through sendAndReceive, which sends and then
 * takes the next reply from a shared queue that the dispatch side fills through enqueueMessage.
 * Open channels are kept by local number, and incoming global and channel-open requests are
 * answered by handlers looked up by name. A subclass must assign dispatcher before calling start,
 * and close tears down the channels, the transport and the queue before notifying the listener.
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
import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.util.Queue;
import com.elrorio.inet.ssh.util.Sequence;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Connection {

    public static final String NAME = connectionName();

    protected final Transport transport;
    /**
     * Not set here; subclasses assign it, and run calls dispatch on it for every received message.
     */
    protected Connection$Dispatcher dispatcher;
    /**
     * Keyed by each channel's local number; the concurrent map lets the reader thread and callers
     * that add or remove channels use it at the same time.
     */
    protected final Map<Long, Channel> channels;
    protected final Sequence channelSequence;
    /**
     * Carries replies to sendAndReceive, which takes exactly one message from it per request.
     */
    protected final Queue queue;
    /**
     * Keyed by global request name; handleGlobalRequest looks up incoming requests here.
     */
    protected final Map<String, GlobalRequestHandler> globalHandlers;
    /**
     * Keyed by channel type; handleChannelRequest looks up incoming channel-open messages here.
     */
    protected final Map<String, ChannelRequestHandler> channelHandlers;
    /**
     * Volatile so that the reader thread sees a close made from another thread and stops
     * dispatching.
     */
    protected volatile boolean closed;
    protected final SshLogger logger;
    protected Connection$ConnectionClosedListener connectionClosedListener;
    /**
     * A monitor separate from the instance lock that sendMessage takes, so waiting for a reply
     * does not block other senders.
     */
    private final Object requestLock = new Object();

    /**
     * The transport must be non-null, and the configuration is dereferenced for the logger, so it
     * must be non-null too; the listener starts as a NullListener so close never finds it null.
     */
    protected Connection(Transport transport, ConnectionConfiguration configuration) {
        boolean flag = Connection.initFlag;
        Checks.checkNotNull(transport);
        this.transport = transport;
        channels = new ConcurrentHashMap();
        channelSequence = new Sequence();
        queue = new Queue();
        globalHandlers = new HashMap();
        channelHandlers = new HashMap();
        logger = configuration.createLogger();
        connectionClosedListener = new Connection$ConnectionClosedListener$NullListener();
        setupMessages();
        if (Checks.flag) {
            Connection.initFlag = !flag;
        }
    }

    /**
     * Registers fourteen message types so the transport can decode them into these classes; since
     * the constructor calls it, a subclass override runs before the subclass's own fields are
     * initialized.
     */
    protected void setupMessages() {
        boolean flag = Connection.initFlag;
        transport.registerMessage(SshMsgChannelClose.TYPE, SshMsgChannelClose.class);
        transport.registerMessage(SshMsgChannelData.TYPE, SshMsgChannelData.class);
        transport.registerMessage(SshMsgChannelEof.TYPE, SshMsgChannelEof.class);
        transport.registerMessage(SshMsgChannelExtendedData.TYPE, SshMsgChannelExtendedData.class);
        transport.registerMessage(SshMsgChannelFailure.TYPE, SshMsgChannelFailure.class);
        transport.registerMessage(SshMsgChannelOpen.TYPE, SshMsgChannelOpen.class);
        transport.registerMessage(SshMsgChannelOpenConfirmation.TYPE, SshMsgChannelOpenConfirmation.class);
        transport.registerMessage(SshMsgChannelOpenFailure.TYPE, SshMsgChannelOpenFailure.class);
        transport.registerMessage(SshMsgChannelRequest.TYPE, SshMsgChannelRequest.class);
        transport.registerMessage(SshMsgChannelSuccess.TYPE, SshMsgChannelSuccess.class);
        transport.registerMessage(SshMsgChannelWindowAdjust.TYPE, SshMsgChannelWindowAdjust.class);
        transport.registerMessage(SshMsgGlobalRequest.TYPE, SshMsgGlobalRequest.class);
        transport.registerMessage(SshMsgRequestFailure.TYPE, SshMsgRequestFailure.class);
        transport.registerMessage(SshMsgRequestSuccess.TYPE, SshMsgRequestSuccess.class);
        if (flag) {
            Checks.flag = !Checks.flag;
        }
    }

    /**
     * The daemon thread does not keep the JVM alive on its own, and it runs the read loop until
     * that loop ends.
     */
    protected void start() {
        Thread thread = new Thread(() -> run());
        thread.setDaemon(true);
        thread.start();
    }

    public void setConnectionClosedListener(Connection$ConnectionClosedListener connectionClosedListener) {
        this.connectionClosedListener = connectionClosedListener;
    }

    /**
     * Reads the first message before looping, then keeps dispatching and reading until
     * receiveMessage returns null or the connection is closed; an exception is logged only if the
     * connection was still open, and it then closes the connection.
     */
    protected void run() {
        boolean flag = Connection.initFlag;
        try {
            Message message = receiveMessage();
            do {
                if (message == null) return;
                if (!flag) {
                    if (isClosed()) return;
                    dispatcher.dispatch(message);
                }
                message = receiveMessage();
            } while (!flag);
        } catch (Exception e) {
            if (!flag) {
                if (isClosed()) return;
                logger.error(strings[1], e);
            }
            close();
        }
    }

    /**
     * A second call returns early without notifying the listener again; closed is set first so
     * that the reader thread stops dispatching and does not log the error it may get when the
     * transport is closed.
     */
    public void close() {
        if (!initFlag) {
            if (isClosed()) {
                return;
            }
            closed = true;
            closeChannels();
            transport.close();
            queue.close();
        }
        connectionClosedListener.onConnectionClosed(this);
    }

    /**
     * Synchronized so that messages sent from several threads reach the transport one whole
     * message at a time.
     */
    public synchronized void sendMessage(Message message) throws IOException {
        transport.sendMessage(message);
    }

    protected Message receiveMessage() throws IOException {
        return transport.receiveMessage();
    }

    /**
     * Each call takes the next value from the shared Sequence, so concurrent channel openings get
     * distinct local numbers.
     */
    public long getNextChannelId() {
        return channelSequence.nextValue();
    }

    /**
     * Sends the open request and waits for the next queued reply; an open failure raises
     * OpenFailureException, and any other reply that is not a confirmation raises
     * ConnectionException with the reply text appended.
     */
    public SshMsgChannelOpenConfirmation requestChannel(SshMsgChannelOpen message) throws IOException {
        Message reply = sendAndReceive(message);
        assertIsNotFailure(reply);
        assertIsOpenConfirmation(reply);
        return (SshMsgChannelOpenConfirmation) reply;
    }

    // one request at a time, without holding the monitor sendMessage needs while the reply is awaited
    private Message sendAndReceive(Message message) throws IOException {
        synchronized (requestLock) {
            sendMessage(message);
            return (Message) queue.get();
        }
    }

    protected void assertIsNotFailure(Message reply) throws ConnectionException {
        if (reply instanceof SshMsgChannelOpenFailure) {
            throw new OpenFailureException((SshMsgChannelOpenFailure) reply);
        }
    }

    protected void assertIsOpenConfirmation(Message reply) throws ConnectionException {
        if (reply instanceof SshMsgChannelOpenConfirmation) {
            return;
        }
        throw new ConnectionException(strings[0] + reply);
    }

    /**
     * Blocks for the next queued reply whatever wantReply is; any reply other than
     * SshMsgRequestSuccess, including SshMsgRequestFailure, ends in a ConnectionException.
     */
    public SshMsgRequestSuccess globalRequest(String request, boolean wantReply, byte[] data) throws IOException {
        SshMsgGlobalRequest message = new SshMsgGlobalRequest(request, wantReply, data);
        Message reply = sendAndReceive(message);
        assertIsRequestSuccess(reply);
        return (SshMsgRequestSuccess) reply;
    }

    protected void assertIsRequestSuccess(Message reply) throws ConnectionException {
        if (reply instanceof SshMsgRequestSuccess) {
            return;
        }
        throw new ConnectionException(strings[2] + reply);
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Iterates over a copy so the channel map may change while each channel closes, then empties
     * the map.
     */
    private void closeChannels() {
        boolean flag = Connection.initFlag;
        Collection<Channel> channels = new LinkedList(this.channels.values());
        for (Channel channel : channels) {
            channel.close();
            if (flag) return;
            if (flag) break;
        }
        this.channels.clear();
    }

    /**
     * A channel with the same local number replaces the earlier entry.
     */
    public void addChannel(Channel channel) {
        channels.put(channel.getLocalNo(), channel);
    }

    public void removeChannel(Channel channel) {
        channels.remove(channel.getLocalNo());
    }

    public void addGlobalHandler(String name, GlobalRequestHandler handler) {
        Checks.checkNotNull(name);
        Checks.checkNotNull(handler);
        globalHandlers.put(name, handler);
    }

    public void removeGlobalHandler(String name) {
        Checks.checkNotNull(name);
        globalHandlers.remove(name);
    }

    public boolean containsGlobalHandler(String name) {
        Checks.checkNotNull(name);
        return globalHandlers.containsKey(name);
    }

    public void addChannelHandler(String name, ChannelRequestHandler handler) {
        Checks.checkNotNull(name);
        Checks.checkNotNull(handler);
        channelHandlers.put(name, handler);
    }

    public void removeChannelHandler(String name) {
        Checks.checkNotNull(name);
        channelHandlers.remove(name);
    }

    public boolean containsChannelHandler(String name) {
        Checks.checkNotNull(name);
        return channelHandlers.containsKey(name);
    }

    protected void enqueueMessage(Message message) {
        queue.put(message);
    }

    /**
     * For an unknown request name the reply is SshMsgRequestFailure; a reply is sent only when the
     * request asks for one, and an IOException from the handler or the send is dropped.
     */
    protected void handleGlobalRequest(SshMsgGlobalRequest message) {
        Connection connection = this;
        GlobalRequestHandler handler = connection.globalHandlers.get(message.getName());
        try {
            Message reply;
            if (initFlag) {
                reply = handler.handle(message, connection);
            } else {
                reply = handler == null ? new SshMsgRequestFailure() : handler.handle(message, connection);
            }
            if (message.wantReply()) {
                connection.sendMessage(reply);
            }
        } catch (IOException e) {}
    }

    /**
     * An unknown channel type is answered with an open failure carrying reason code 3, addressed
     * to the sender's channel; unlike global requests, a reply is always sent.
     */
    protected void handleChannelRequest(SshMsgChannelOpen message) {
        Connection connection = this;
        ChannelRequestHandler handler = connection.channelHandlers.get(message.getChannelType());
        try {
            Message reply;
            if (initFlag) {
                reply = handler.handle(message, connection);
            } else {
                reply = handler == null ? new SshMsgChannelOpenFailure(message.getSenderChannel(), 3L, "", "") : handler.handle(message, this);
            }
            sendMessage(reply);
        } catch (IOException e) {}
    }

    public Transport getTransport() {
        return transport;
    }

    public static boolean initFlag;

    /**
     * Filled by the static initializer and used as text prefixes in the exception messages and the
     * reader's error log.
     */
    private static final String[] strings = new String[3];

    // Decodes an XOR-obfuscated string constant.
    private static String connectionName() {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        while (true) {
            if (length <= index) break;
            char c = chars[index];
            char decoded = c;
            // The XOR key cycles every five characters by position; an empty input gives an empty
            // string.
            switch (index % 5) {
            case 0:
                decoded ^= 98;
                break;
            case 1:
                decoded ^= 12;
                break;
            case 2:
                decoded ^= 39;
                break;
            case 3:
                decoded ^= 106;
                break;
            case 4:
                decoded ^= 36;
                break;
            }
            chars[index] = decoded;
            index++;
            length = length;
        }
        // Interned so that equal constants share one String instance.
        return new String(chars).intern();
    }

    static {
        String[] array = strings;
        String[] array2 = array;
        String str = connectionName();
        array2[0] = str;
        array = strings;
        array2 = array;
        str = connectionName();
        array2[1] = str;
        array = strings;
        array2 = array;
        str = connectionName();
        array2[2] = str;
    }
}
