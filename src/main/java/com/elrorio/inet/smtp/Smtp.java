/*
 * Holds what the SMTP clients share: target host and port, the reader and writer over the socket,
 * and a command/reply exchange. Subclasses set smtpIn, smtpOut and smtpConn when they connect.
 * issueCommand writes one line and then reads the whole reply before returning, so commands and
 * replies stay in step.
 */
package com.elrorio.inet.smtp;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Base class of the SMTP clients: the connection settings, commands and replies (RFC 5321).
 * Subclasses open and close the connection.
 */
public abstract class Smtp {

    protected String hostname;
    /**
     * Stays 25 until setPort is called.
     */
    protected int port = 25;
    protected int timeout;
    protected int connectTimeout;
    protected int readTimeout;
    protected BufferedReader smtpIn;
    protected OutputStream smtpOut;
    protected Socket smtpConn;
    protected String heloAddress;

    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyType;

    public Smtp() {
    }

    public Smtp(String hostname) {
        this.hostname = hostname;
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

    /**
     * Resets every proxy value, credentials included, so nothing from an earlier setting remains.
     */
    public void clearProxySettings() {
        proxyUser = null;
        proxyPassword = null;
        proxyHost = null;
        proxyPort = 0;
        proxyType = null;
    }

    public abstract void connect() throws SmtpException;

    public abstract void disconnect() throws SmtpException;

    /** Hook called once the connection is open. */
    protected void fireSmtpConnected(String host) {
    }

    /** Hook called once the connection is closed. */
    protected void fireSmtpDisconnected(String host) {
    }

    /**
     * Writes the command and CRLF, then flushes.
     */
    protected void writeCommand(OutputStream out, String command) throws IOException {
        // The command is encoded as UTF-8 and the CRLF is added here, so callers pass the bare
        // command text.
        out.write((command + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Reads one reply, all its lines.
     *
     * @throws SmtpException if the reply code is 4xx or 5xx
     */
    protected String readResponse() throws IOException, SmtpException {
        StringBuilder reply = new StringBuilder();
        String line;
        do {
            line = smtpIn.readLine();
            // A stream closed in the middle of a reply ends the exchange with EOFException instead
            // of returning a partial reply.
            if (line == null) {
                throw new EOFException();
            }
            reply.append(line).append('\n');
        } while (line.length() > 3 && line.charAt(3) == '-');
        // Only the last line's code decides the outcome. A 4xx or 5xx reply is thrown with that
        // line as the message, and the lines collected before it are dropped.
        if (line.startsWith("4") || line.startsWith("5")) {
            throw new SmtpException(line, null);
        }
        return reply.toString();
    }

    protected String issueCommand(String command) throws IOException, SmtpException {
        writeCommand(smtpOut, command);
        return readResponse();
    }
}
