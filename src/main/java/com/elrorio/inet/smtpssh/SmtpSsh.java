/*
 * SMTP client that runs its connection through SSH. connect builds an IpClientSsh from the stored
 * SSH parameters, host, port and timeout, wraps its streams, reads the greeting, and sends a
 * greeting command carrying a HELO address. disconnect sends a closing command and closes the SSH
 * client. Both methods read the static connections counter, which all instances share. Set the SSH
 * parameters before calling connect.
 */
package com.elrorio.inet.smtpssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Checks;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SmtpSsh extends Smtp {

    /**
     * Shared by all instances; connect and disconnect each read it once at the start, and connect
     * may increment it.
     */
    public static int connections;

    /**
     * Filled by the static block below. strings[1] is the charset name for the reader, strings[0]
     * is the HELO fallback, strings[3] and strings[2] are the two greeting-command prefixes, and
     * strings[4] is the closing command.
     */
    private static final String[] strings = new String[5];
    static {
        // Each array is XORed character by character with a key picked by index modulo 5, then
        // interned into the matching slot.
        char[] chars0 = "".toCharArray();
        for (int index = 0; index < chars0.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars0[index] = (char) (chars0[index] ^ key);
        }
        strings[0] = new String(chars0).intern();
        char[] chars1 = "".toCharArray();
        for (int index = 0; index < chars1.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars1[index] = (char) (chars1[index] ^ key);
        }
        strings[1] = new String(chars1).intern();
        char[] chars2 = "".toCharArray();
        for (int index = 0; index < chars2.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars2[index] = (char) (chars2[index] ^ key);
        }
        strings[2] = new String(chars2).intern();
        char[] chars3 = "".toCharArray();
        for (int index = 0; index < chars3.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars3[index] = (char) (chars3[index] ^ key);
        }
        strings[3] = new String(chars3).intern();
        char[] chars4 = "".toCharArray();
        for (int index = 0; index < chars4.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars4[index] = (char) (chars4[index] ^ key);
        }
        strings[4] = new String(chars4).intern();
    }

    public SmtpSsh(String hostname) {
        super(hostname);
    }

    public SmtpSsh(SshParameters sshParameters, String hostname) {
        super(hostname);
        this.sshParameters = sshParameters;
    }

    public SmtpSsh() {
    }

    /**
     * Connects to the specified SMTP server
     *
     * @exception SmtpException If an error occurs
     */
    @Override
    public void connect() throws SmtpException {
        int count = connections;
        // Lets the failure path disconnect only a client that actually connected.
        boolean opened = false;
        try {
            ipClient = new IpClientSsh(sshParameters, hostname, port, timeout);
            ipClient.connect();
            opened = true;
            // Server replies are decoded with strings[1] as the charset name.
            smtpIn = new BufferedReader(new InputStreamReader(ipClient.getInputStream(), strings[1]));
            smtpOut = new BufferedOutputStream(ipClient.getOutputStream());
            fireSmtpConnected(hostname);
            readResponse();
            String heloAddr = heloAddress;
            // fall back to the local host name when no usable HELO address is set
            if (count == 0 && (heloAddr == null || heloAddr.trim().length() <= 0)) {
                try {
                    heloAddr = InetAddress.getLocalHost().getHostName();
                } catch (UnknownHostException e) {
                    // If the local host name cannot be resolved, strings[0] is used as the
                    // address.
                    heloAddr = strings[0];
                }
            }
            // If the command built from strings[3] throws, or its response does, the command built
            // from strings[2] is sent with the same address. A failure in that second attempt
            // reaches the outer handler.
            try {
                writeCommand(smtpOut, strings[3] + heloAddr);
                readResponse();
            }
            catch (Exception e) {
                writeCommand(smtpOut, strings[2] + heloAddr);
                readResponse();
            }
        }
        catch (Exception e) {
            // Any failure prints its stack trace, disconnects the client if it was opened, and is
            // rethrown as SmtpException with the original exception as cause.
            e.printStackTrace();
            if (opened) {
                ipClient.disconnect();
            }
            throw new SmtpException(e.getMessage(), e);
        }
        // connections is incremented only after a successful connect, and only while Checks.flag
        // is set.
        if (Checks.flag) {
            count++;
            connections = count;
        }
    }

    /**
     * Disconnects from the specified SMTP server
     *
     * @exception SmtpException If an error occurs
     */
    @Override
    public void disconnect() throws SmtpException {
        int count = connections;
        try {
            synchronized (this) {
                if (count == 0) {
                    // With a zero count and an open writer, the closing command is sent and its
                    // reply is read. The finally block disconnects the SSH client even if that
                    // exchange throws, but the streams are cleared only if it succeeded.
                    if (smtpOut != null) {
                        try {
                            writeCommand(smtpOut, strings[4]);
                            readResponse();
                        } finally {
                            ipClient.disconnect();
                        }
                        smtpOut = null;
                        smtpIn = null;
                        smtpConn = null;
                    }
                } else {
                    // With a nonzero count only smtpConn is cleared, and the streams and SSH
                    // client are left as they are.
                    smtpConn = null;
                }
            }
        } catch (Exception e) {
            throw new SmtpException(e.getMessage(), e);
        }

        fireSmtpDisconnected(hostname);
        if (count != 0) {
            // Checks.flag is flipped after each disconnect that ran with a nonzero count, which
            // decides whether the next connect increments connections.
            Checks.flag = !Checks.flag;
        }
    }

    private IpClientSsh ipClient;
    private SshParameters sshParameters;
    
    public SshParameters getSshParameters() {
        return sshParameters;
    }
    
    public void setSshParameters(SshParameters sshParameters) {
        this.sshParameters = sshParameters;
    }
}
