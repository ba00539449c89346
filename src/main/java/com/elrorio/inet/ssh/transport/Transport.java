/*
 * Drives the client side of an SSH connection over a socket. startClient must run first: it opens
 * buffered streams, exchanges identification lines, swaps KEXINIT messages, then passes this same
 * object to DHKeyExchange. sendMessage and receiveMessage frame each message as a binary packet,
 * and receiveMessage rebuilds each message by calling the static readFrom of the class registered
 * for its type byte.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * SSH transport over a socket: version exchange, binary packets (RFC 4253 section 6) without
 * cipher or MAC, and the client side of the key exchange.
 */
public class Transport {
    private static final String CLIENT_VERSION = "SSH-2.0-1.0";

    private final Socket socket;
    private final HostKeyVerifier hostKeyVerifier;
    /**
     * Registering a type again replaces the earlier class; only KEXINIT is registered at
     * construction.
     */
    private final Map<Integer, Class> messages = new HashMap<Integer, Class>();
    private final SecureRandom random = new SecureRandom();
    private DataInputStream in;
    private DataOutputStream out;
    private ProtocolVersion clientVersion;
    private ProtocolVersion serverVersion;
    private AlgorithmSuite currentSuite;

    public Transport(Socket socket, HostKeyVerifier hostKeyVerifier) {
        this.socket = socket;
        this.hostKeyVerifier = hostKeyVerifier;
        registerMessage(SshMsgKexInit.TYPE, SshMsgKexInit.class);
    }

    public void startClient() throws IOException {
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

        clientVersion = new ProtocolVersion(CLIENT_VERSION);
        // The line is sent with CR LF, while clientVersion holds it without, the same form in
        // which readLine returns the server's line.
        out.write((CLIENT_VERSION + "\r\n").getBytes("UTF-8"));
        out.flush();
        String line = readLine();
        // Lines before the one starting with "SSH-" are skipped; if the stream ends first,
        // readLine throws EOFException.
        while (!line.startsWith("SSH-")) {
            line = readLine();
        }
        serverVersion = new ProtocolVersion(line);

        byte[] cookie = new byte[16];
        random.nextBytes(cookie);
        // Only the key exchange and host key name-lists are filled; the other eight are empty,
        // first_kex_packet_follows is false and reserved is 0.
        SshMsgKexInit clientInit = new SshMsgKexInit(cookie, new String[]{DHKeyExchange.ALGORITHM,
                DSSKeyFormat.ALGORITHM, "", "", "", "", "", "", "", ""}, false, 0);
        sendMessage(clientInit);
        Message serverInit = receiveMessage();
        if (!(serverInit instanceof SshMsgKexInit)) {
            // The exception message is the number of the unexpected type.
            throw new TransportException(String.valueOf(serverInit.getType()));
        }
        currentSuite = new AlgorithmSuite(clientInit, (SshMsgKexInit) serverInit);

        new DHKeyExchange(this).runClient(true, new DSSKeyFormat());
    }

    // one identification line, CR LF or LF stripped
    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b = in.read();
        // A bare LF also ends a line; a trailing CR is dropped after decoding.
        while (b != '\n') {
            if (b < 0) {
                throw new EOFException();
            }
            line.write(b);
            b = in.read();
        }
        String text = line.toString("UTF-8");
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    public void registerMessage(int type, Class messageClass) {
        messages.put(type, messageClass);
    }

    /**
     * Synchronized, so packets from concurrent senders are written whole and never interleaved.
     */
    public synchronized void sendMessage(Message message) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        message.writeTo(payload);
        // Pads so that the length field, padding length byte, payload and padding total a multiple
        // of 8, with 4 to 11 padding bytes. For a 10-byte payload, (10 + 5) % 8 is 7, which gives
        // 1, raised to 9; the packet length is 10 + 9 + 1 = 20, and 24 bytes go out.
        int paddingLength = 8 - (payload.size() + 5) % 8;
        if (paddingLength < 4) {
            paddingLength += 8;
        }
        byte[] padding = new byte[paddingLength];
        random.nextBytes(padding);
        out.writeInt(payload.size() + paddingLength + 1);
        out.writeByte(paddingLength);
        payload.writeTo(out);
        out.write(padding);
        out.flush();
    }

    public Message receiveMessage() throws IOException {
        int packetLength = in.readInt();
        int paddingLength = in.readUnsignedByte();
        // Reverses the sender's arithmetic: a packet length of 20 with 9 padding bytes leaves 10
        // payload bytes.
        byte[] payload = new byte[packetLength - paddingLength - 1];
        in.readFully(payload);
        in.readFully(new byte[paddingLength]);

        int type = payload[0] & 0xff;
        Class messageClass = messages.get(type);
        if (messageClass == null) {
            // An unregistered type is not an error; the bytes after the type go into
            // SshMsgUnknown.
            return new SshMsgUnknown(type, Arrays.copyOfRange(payload, 1, payload.length));
        }
        // The stream ends exactly at the payload's end, so readFrom methods that read to end of
        // stream take only this message's data.
        InputStream rest = new ByteArrayInputStream(payload, 1, payload.length - 1);
        try {
            return (Message) messageClass.getMethod("readFrom", InputStream.class).invoke(null, rest);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new TransportException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new TransportException(e);
        }
    }

    public void close() {
        IoUtils.closeQuietly(socket);
    }

    public ProtocolVersion getClientVersion() {
        return clientVersion;
    }

    public ProtocolVersion getServerVersion() {
        return serverVersion;
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public Socket getSocket() {
        return socket;
    }

    public AlgorithmSuite getCurrentSuite() {
        return currentSuite;
    }
}
