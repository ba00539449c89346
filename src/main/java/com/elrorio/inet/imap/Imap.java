/*
 * Holds the connection settings and login state shared by IMAP clients, and implements the command
 * exchange over the input and output streams that a subclass opens in connect. A command goes out
 * through sendCommand with a fresh tag. readReply then consumes server lines until the one
 * carrying that tag, turning NO or BAD into ImapException. Login is either a quoted LOGIN command
 * or a CRAM-MD5 exchange, and authMode chooses between them. The proxy settings and timeouts are
 * only stored here.
 */
package com.elrorio.inet.imap;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base class of the IMAP clients: the connection settings, the login and tagged commands (RFC 3501).
 * Subclasses open and close the connection.
 */
public abstract class Imap {

    private static final Logger LOGGER = Logger.getLogger(Imap.class.getName());

    protected String hostname;
    /**
     * Defaults to the standard IMAP port; setPort overrides it, and must be called before connect
     * to matter.
     */
    protected int port = 143;
    protected int timeout;
    protected int connectTimeout;
    protected int readTimeout;
    /**
     * Both streams stay null until a subclass connects; every command method below needs them set.
     */
    protected InputStream input;
    protected OutputStream output;
    /** 1 selects CRAM-MD5, anything else LOGIN. */
    protected int authMode;
    protected String currentMailbox;

    private String username;
    private String password;
    /**
     * Counter behind the command tags; nothing shown resets it, so tags stay unique for the life
     * of this object.
     */
    private int tagCount;

    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyType;

    public Imap() {
    }

    public Imap(String hostname, String username, String password) {
        this.hostname = hostname;
        this.username = username;
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProxyAuthentication(String username, String password) {
        proxyUser = username;
        proxyPassword = password;
    }

    public void setProxyHost(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    public void setProxyType(String type) {
        proxyType = type;
    }

    public void clearProxySettings() {
        proxyUser = null;
        proxyPassword = null;
        proxyHost = null;
        proxyPort = 0;
        proxyType = null;
    }

    public abstract void connect() throws ImapException;

    public abstract void disconnect() throws ImapException;

    /** Hook called once the connection is open. */
    protected void fireImapConnected(String host) {
    }

    /** Hook called once the connection is closed. */
    protected void fireImapDisconnected(String host) {
    }

    protected void debug(String message) {
        LOGGER.fine(message);
    }

    /**
     * Reads one line up to LF, without the line end; null at end of stream.
     */
    protected String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Every CR is dropped, not only a trailing one. End of stream after partial text returns
        // that text as a final line; only an immediate end of stream gives null.
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                if (line.size() == 0) {
                    return null;
                }
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        // Decoded as US-ASCII, so any byte above 127 becomes a replacement character.
        return new String(line.toByteArray(), StandardCharsets.US_ASCII);
    }

    /**
     * Sends a tagged command and reads up to its tagged reply.
     *
     * @throws ImapException if the server answers NO or BAD
     */
    protected void issueCommand(String command) throws IOException, ImapException {
        readReply(sendCommand(command), false);
    }

    protected void loginPASS() throws IOException, ImapException {
        // Both values must be non-null and are quoted and escaped, so a password with spaces or
        // quotes stays one argument.
        issueCommand("LOGIN " + quote(username) + " " + quote(password));
    }

    protected void loginCRAMMD5() throws IOException, ImapException, GeneralSecurityException {
        String tag = sendCommand("AUTHENTICATE CRAM-MD5");
        // With continuation set, readReply returns either the "+" challenge or the tagged reply. A
        // tagged OK means no challenge came, so nothing more is sent; NO or BAD has already
        // thrown.
        String line = readReply(tag, true);
        if (!line.startsWith("+")) {
            return;
        }
        byte[] challenge = Base64.getDecoder().decode(line.substring(1).trim());
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        // The answer is the username, a space and the HMAC-MD5 digest in lowercase hex: 16 bytes
        // give 32 characters.
        StringBuilder answer = new StringBuilder(username).append(' ');
        for (byte b : mac.doFinal(challenge)) {
            // Masking gives 0 to 255, so a byte of -1 prints as ff and every byte yields exactly
            // two digits.
            answer.append(String.format("%02x", b & 0xff));
        }
        // The answer is base64-encoded and sent untagged, as the reply to the continuation
        // request.
        byte[] encoded = Base64.getEncoder().encode(answer.toString().getBytes(StandardCharsets.UTF_8));
        output.write(encoded);
        output.write(new byte[] {'\r', '\n'});
        output.flush();
        // The tagged result of AUTHENTICATE then decides success; NO or BAD throws.
        readReply(tag, false);
    }

    private String sendCommand(String command) throws IOException {
        // Tags run A1, A2 and so on; the pre-increment makes the first tag A1.
        String tag = "A" + (++tagCount);
        output.write((tag + " " + command + "\r\n").getBytes(StandardCharsets.UTF_8));
        output.flush();
        return tag;
    }

    /**
     * Reads lines up to the reply tagged with tag, or up to a continuation request if asked to.
     */
    private String readReply(String tag, boolean continuation) throws IOException, ImapException {
        // Untagged lines such as "* ..." are read and skipped until the tagged line arrives.
        while (true) {
            String line = readLine(input);
            if (line == null) {
                // End of stream before the tag arrives becomes EOFException rather than a null
                // reply.
                throw new EOFException();
            }
            if (continuation && line.startsWith("+")) {
                return line;
            }
            // Matching the tag plus a space keeps tag A1 from accepting the reply "A10 OK".
            if (line.startsWith(tag + " ")) {
                String status = line.substring(tag.length() + 1);
                // Status is the text after the tag; for example, "A3 NO denied" throws with the
                // whole line as its message. Any other status, OK included, is returned.
                if (status.startsWith("NO") || status.startsWith("BAD")) {
                    throw new ImapException(line);
                }
                return line;
            }
        }
    }

    private static String quote(String value) {
        // Backslashes are doubled before quotes are escaped, because in the other order the
        // backslash added for a quote would itself be doubled. For example, a"b becomes "a\"b".
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
