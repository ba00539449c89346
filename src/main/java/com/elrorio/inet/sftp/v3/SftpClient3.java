/*
 * Runs the client side of an SFTP session over a connection's streams. Each request is buffered,
 * framed with a uint32 length and written. The reply is read as one whole packet, decoded by the
 * class registered for its type byte, and checked against the request id. setupReader must run
 * before any request, since readReply rejects unregistered types. initProtocol does the opening
 * INIT/VERSION exchange on its own and needs no registration. Subclasses build the file operations
 * from sendStatusRequest, getStat and open.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.util.connection.Connection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * SFTP client machinery over a byte-stream {@link Connection}: packet framing (uint32 length, type, body),
 * request ids, the INIT/VERSION exchange and the request/reply round trip. A status other than OK
 * becomes an {@link SftpException}. The file operations are left to the version-specific subclass.
 */
public abstract class SftpClient3 {
    private static final int SSH_FX_OK = 0;
    private static final int SSH_FX_BAD_MESSAGE = 5;
    private static final int SSH_FX_CONNECTION_LOST = 7;

    /**
     * Sent in INIT and required back unchanged in VERSION.
     */
    private final int version;
    private final DataInputStream in;
    private final OutputStream out;
    private final String charset;
    /**
     * Maps an Integer reply type to the Class whose static readFrom decodes it; the map is empty
     * until setupReader runs.
     */
    private final Map packetClasses = new HashMap();
    /**
     * The last id used; it starts at 0, so the first request gets id 1.
     */
    private long lastId;

    protected SftpClient3(int version, Connection connection, SftpConfiguration configuration) throws IOException {
        this.version = version;
        // Wrapped in a DataInputStream for readFully, which blocks until a whole packet has
        // arrived or throws EOFException.
        this.in = new DataInputStream(connection.getInputStream());
        this.out = connection.getOutputStream();
        // The charset is fixed here for the client's lifetime.
        this.charset = configuration.getCharset();
    }

    /** Registers the reply packets of version 3; subclasses add or replace their own. */
    protected void setupReader() {
        registerPacket(SshFxpStatus.TYPE, SshFxpStatus.class);
        registerPacket(SshFxpHandle.TYPE, SshFxpHandle.class);
        registerPacket(SshFxpData.TYPE, SshFxpData.class);
        registerPacket(SshFxpAttrs.TYPE, SshFxpAttrs.class);
    }

    /**
     * Maps a reply type to the packet class that decodes it with its
     * {@code public static SftpPacket readFrom(InputStream, String)}.
     */
    protected void registerPacket(int type, Class packetClass) {
        // A later call with the same type replaces the earlier class, which is how a subclass
        // swaps in its own decoder.
        packetClasses.put(Integer.valueOf(type), packetClass);
    }

    /** Sends INIT with this client's version and requires a VERSION reply with the same version. */
    protected void initProtocol() throws IOException {
        writePacket(new SshFxpInit(version));
        // Reads the raw packet instead of going through readReply, so VERSION needs no
        // registration and no id check applies.
        byte[] packet = readPacket();
        // Compares the signed first byte; a mismatch reports the type as unsigned, so byte -1 is
        // shown as 255.
        if (packet[0] != SshFxpVersion.TYPE) {
            throw new IOException(String.valueOf(packet[0] & 0xff));
        }
        SshFxpVersion reply = (SshFxpVersion) SshFxpVersion.readFrom(body(packet), charset);
        // Any other version, higher or lower, ends setup with an IOException giving the server's
        // number.
        if (reply.getVersion() != version) {
            throw new IOException(String.valueOf(reply.getVersion()));
        }
    }

    /** Sends a request whose reply is a STATUS; returns when the status is OK. */
    protected void sendStatusRequest(SftpPacket request) throws SftpException {
        // request already threw for any status other than OK, so the check sees either an OK
        // status or a reply of another type.
        SftpPacket reply = request(request);
        if (!(reply instanceof SshFxpStatus)) {
            throw unexpected(reply);
        }
    }

    /** Sends a STAT, LSTAT or FSTAT request and returns the attributes of the ATTRS reply. */
    protected SftpFileAttributes getStat(SftpPacket request) throws SftpException {
        SftpPacket reply = request(request);
        // An OK STATUS gets past request, but it is still rejected here because no attributes came
        // with it.
        if (!(reply instanceof SshFxpAttrs)) {
            throw unexpected(reply);
        }
        return ((SshFxpAttrs) reply).getAttrs();
    }

    /** Sends an OPEN request and returns the handle of the HANDLE reply. */
    protected byte[] open(SftpPacket request) throws SftpException {
        SftpPacket reply = request(request);
        // Any reply other than HANDLE, including an OK STATUS, becomes a bad-message error naming
        // the reply class.
        if (!(reply instanceof SshFxpHandle)) {
            throw unexpected(reply);
        }
        return ((SshFxpHandle) reply).getHandle();
    }

    public abstract JFile getFile(String path);

    public abstract JFile getFile(JFile parent, String name);

    public abstract JFile getFile(JFile parent, String name, SftpFileAttributes attrs);

    public abstract void mkdir(String path, SftpFileAttributes attrs) throws SftpException;

    public abstract SftpFileAttributes stat(String path) throws SftpException;

    public abstract SftpFileAttributes lstat(String path) throws SftpException;

    public abstract SftpFileAttributes fstat(byte[] handle) throws SftpException;

    public abstract void setStat(String path, SftpFileAttributes attrs) throws SftpException;

    public abstract void setFstat(byte[] handle, SftpFileAttributes attrs) throws SftpException;

    public abstract byte[] open(String path, JFileOpenFlags flags, JAcl.Mask perm, SftpFileAttributes attrs)
            throws SftpException;

    /**
     * Sends the request with the next id and reads its reply, which must carry the same id.
     * A STATUS other than OK is thrown as SftpException with its code and message.
     */
    private SftpPacket request(SftpPacket request) throws SftpException {
        // Ids wrap within 32 bits: after 0xffffffff the next id is 0.
        lastId = (lastId + 1) & 0xffffffffL;
        request.setId(lastId);
        SftpPacket reply;
        try {
            writePacket(request);
            reply = readReply();
        } catch (SftpException e) {
            throw e;
        } catch (IOException e) {
            // Any other I/O failure becomes code 7, with the original exception as its cause.
            SftpException exception = new SftpException(SSH_FX_CONNECTION_LOST, e.getMessage());
            exception.initCause(e);
            throw exception;
        }
        // A reply carrying another id means the stream is out of step; the unexpected id goes into
        // the message.
        if (reply.getId() != lastId) {
            throw new SftpException(SSH_FX_BAD_MESSAGE, String.valueOf(reply.getId()));
        }
        if (reply instanceof SshFxpStatus) {
            int code = ((SshFxpStatus) reply).getCode();
            if (code != SSH_FX_OK) {
                // Only SshFxpStatus2 carries a message; any other STATUS reply gives a null
                // message.
                String message = reply instanceof SshFxpStatus2 ? ((SshFxpStatus2) reply).getMessage() : null;
                throw new SftpException(code, message);
            }
        }
        return reply;
    }

    private static SftpException unexpected(SftpPacket reply) {
        // The message is the reply's class name, to show which type arrived.
        return new SftpException(SSH_FX_BAD_MESSAGE, reply.getClass().getName());
    }

    private void writePacket(SftpPacket packet) throws IOException {
        // The body is buffered first because the length prefix must be known before it. The length
        // counts type, id and fields but not its own four bytes, so a bare header gives length 5.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        packet.writeTo(buffer, charset);
        SshUint32.writeIntTo(buffer.size(), out);
        buffer.writeTo(out);
        // Flushed so the request leaves before this thread blocks reading the reply.
        out.flush();
    }

    /** Reads one whole packet: the bytes after the length, starting with the type. */
    private byte[] readPacket() throws IOException {
        long length = SshUint32.readLongFrom(in);
        // At least one byte is needed for the type, and above Integer.MAX_VALUE no array can hold
        // the packet. For example, length 0 is rejected with message "0".
        if (length < 1 || length > Integer.MAX_VALUE) {
            throw new SftpException(SSH_FX_BAD_MESSAGE, String.valueOf(length));
        }
        byte[] packet = new byte[(int) length];
        in.readFully(packet);
        return packet;
    }

    private static InputStream body(byte[] packet) {
        // Skips the type byte, so decoders start right after it.
        return new ByteArrayInputStream(packet, 1, packet.length - 1);
    }

    private SftpPacket readReply() throws IOException {
        byte[] packet = readPacket();
        // Masked to read the type as unsigned, 0 to 255.
        int type = packet[0] & 0xff;
        Class packetClass = (Class) packetClasses.get(Integer.valueOf(type));
        if (packetClass == null) {
            throw new SftpException(SSH_FX_BAD_MESSAGE, String.valueOf(type));
        }
        try {
            // Static call through reflection, so each registered class must declare a public
            // static readFrom(InputStream, String).
            return (SftpPacket) packetClass.getMethod("readFrom", new Class[] {InputStream.class, String.class})
                    .invoke(null, new Object[] {body(packet), charset});
        } catch (InvocationTargetException e) {
            // Unwraps decoder failures. An IOException, including an SftpException, reaches
            // request as itself, and runtime errors keep their type.
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            // Reached when a registered class lacks the readFrom method or it cannot be called,
            // which is a setup error rather than bad input.
            throw new IllegalStateException(e);
        }
    }
}
