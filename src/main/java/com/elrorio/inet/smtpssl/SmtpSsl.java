/*
 * Sends mail over SMTP with TLS, extending Smtp and replacing its connect and disconnect steps.
 * The setters only store certificates, an SSL context, proxy data and the connection type, and
 * connect() reads them, so they must be set before it runs. connect() either opens an SSL client
 * at once, or opens a plain client and, for STARTTLS, wraps its socket in a SecureSocket after the
 * greeting and rebuilds both streams. The static connectCount is shared by every instance. While
 * it is nonzero, connect() reuses the instance's existing client and skips greeting-address lookup
 * and certificate setup, and disconnect() skips the closing command.
 */
package com.elrorio.inet.smtpssl;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ipclientssl.SecureSocket;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.util.IoUtils;
import com.elrorio.util.RuntimeFlag;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;

/**
 * This class allows you to send mail through a SMTP Server using SSL.
 * It has two constructors.
 * One, which takes a String parameter specifying the hostname and defaults
 * to port 465, and a second, which takes a String parameter specifying the
 * hostname, and an int parameter specifying the port number. This class
 * inherits most methods and handles most exceptions from the Smtp class.
 * The connection is secured either right away ({@link #IMPLICIT_SSL}) or
 * after a STARTTLS command ({@link #STARTTLS}).
 */
public class SmtpSsl extends Smtp {

	/**
	 * Created in connect() and then used by disconnect(); it is an IpClientSsl only on the
	 * IMPLICIT_SSL path.
	 */
	private IpClient              client            =  null;
	private SSLContext            sslContext        =  null;

	/**
	 * Client and server certificate pairs are passed on only when both the certificate and the key
	 * are non-null; the password may stay null.
	 */
	private String                clientCertificate =  null;
	private String                clientPrivateKey  =  null;
	private String                clientKeyPassword =  null;

	private String                serverCertificate =  null;
	private String                serverPrivateKey  =  null;
	private String                serverKeyPassword =  null;

    private static final int      DEFAULT_PROXY_PORT  = 1080;
    /**
     * Computed once at class load through decode, and restored by clearProxySettings.
     */
    private static final String   DEFAULT_PROXY_TYPE  = decode("");

    private String                proxyHost        =  null;
    /**
     * Proxy fields are copied to the client only when proxyHost is non-null, so a port or user set
     * without a host has no effect.
     */
    private int                   proxyPort        =  DEFAULT_PROXY_PORT;
    private String                proxyUser        =  null;
    private String                proxyPassword    =  null;
    private String                proxyType        =  DEFAULT_PROXY_TYPE;

    /**
     * Not validated: any value other than IMPLICIT_SSL takes the plain-client path, and the
     * upgrade runs only for exactly STARTTLS, so an unknown value such as 7 gives an unencrypted
     * session.
     */
    private int                   connectionType    =  IMPLICIT_SSL;

	public static final int       IMPLICIT_SSL      =  0;
	public static final int       STARTTLS          =  1;
	public static final int       DEFAULT_PORT      =  465;
    
    /**
     * Static and public, so every instance and any outside code share it; it changes only at the
     * end of a successful connect().
     */
    public static int connectCount = 0;
    
    /**
     * Entries by index: 0 is issued before the socket upgrade, 1 and 4 are prefixed to the
     * greeting address, 2 replaces that address when the local host is unknown, 3 names the stream
     * charset and 5 is sent on disconnect.
     */
    private static final String smtpCommands[] = {
/* 000 */    decode(""),
/* 001 */    decode(""),
/* 002 */    decode(""),
/* 003 */    decode(""),
/* 004 */    decode(""),
/* 005 */    decode("")
    };

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with the position modulo 5, so for example index 7 gives 7 % 5 = 2
            // and uses key 60.
            switch (index % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }


	/**
	 * Uses port 465, the DEFAULT_PORT.
	 */
	public SmtpSsl(String smtpServer) {
		this(smtpServer, DEFAULT_PORT);
	}

	public SmtpSsl(String smtpServer, int portNum) {
		super(smtpServer);
        // The count is read before setPort, and the shared RuntimeFlag is flipped only when an
        // earlier connect() has already raised the count.
        boolean flag = connectCount != 0;
		this.setPort(portNum);
        
        if (flag)
            RuntimeFlag.enabled = !RuntimeFlag.enabled;
	}

	/**
	 * Leaves any earlier client key password in place.
	 */
	public void setClientCertificates(String certificate, String privateKey) {
		clientCertificate = certificate;
		clientPrivateKey  = privateKey;
	}

	public void setClientCertificates(String certificate, String privateKey, String password) {
		clientCertificate = certificate;
		clientPrivateKey  = privateKey;
		clientKeyPassword = password;
	}

	public void setConnectionType(int type) {
		connectionType = type;
	}

	public int getConnectionType() {
		return connectionType;
	}

    /**
     * Passed to both IpClientSsl and SecureSocket; stays null unless set.
     */
    public void setSSLContext(SSLContext context) {
		sslContext = context;
	}

    public void setServerCertificates(String certificate, String privateKey) {
		serverCertificate = certificate;
		serverPrivateKey  = privateKey;
	}

	public void setServerCertificates(String certificate, String privateKey, String password) {
		serverCertificate = certificate;
		serverPrivateKey  = privateKey;
		serverKeyPassword = password;
	}
    
    /**
     * Sets the proxy username and password that are needed for authenticating
     * to the firewall.
     * @param username the proxy (firewall) username.
     * @param password the proxy (firewall) password.
     * @see #clearProxySettings
     */
    @Override
    public void setProxyAuthentication(String username, String password) {
        proxyUser     = username;
        proxyPassword = password;
    }

    /**
     * Sets the proxy hostname and port number that are needed for
     * traversing a firewall.
     * @param hostname the name or IP address of the firewall.
     * @param port the port number.
     * @see #clearProxySettings
     */
    @Override
    public void setProxyHost(String hostname, int port) {
        proxyHost = hostname;
        proxyPort = port;
    }

    /**
     * Sets the proxy type.
     * @param type the proxy type.
     */
    @Override
    public void setProxyType(String type) {
        proxyType = type;
    }

    /**
     * Clears a previous setting for firewall proxy authentication
     * information. This consists of setting the proxy host, username and
     * password to null, the port number to 1080, and the proxy type to
     * its default.
     */
    @Override
    public void clearProxySettings() {
        // Resets host, port, credentials and type together through the same setters a caller uses.
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

	@Override
	public void connect() throws SmtpException {
        // The count is captured once, so every branch below and the final update see the value
        // from entry, not any later change.
        int count = connectCount;
        boolean flag = count != 0;
        
		try {
            if (!flag) {
                // The proxy, certificates and read timeout must be set on the new client before
                // client.connect(), since they shape how it opens the link.
                if (connectionType == IMPLICIT_SSL) {
                    this.client = new IpClientSsl(hostname, port, connectTimeout, sslContext);

                    if (proxyHost != null) {
                        client.setProxyHost(proxyHost, proxyPort);
                        client.setProxyAuthentication(proxyUser, proxyPassword);
                        client.setProxyType(proxyType);
                    }

                    if (serverCertificate != null) {
                        if (serverPrivateKey != null)
                            ((IpClientSsl) client).setServerCertificates(serverCertificate, serverPrivateKey, serverKeyPassword);
                    }

                    // The read timeout is set whether or not client certificates were given.
                    if (clientCertificate != null) {
                        if (clientPrivateKey != null)
                            ((IpClientSsl) client).setClientCertificates(clientCertificate, clientPrivateKey, clientKeyPassword);
                        client.setReadTimeout(readTimeout);
                    } else {
                        client.setReadTimeout(readTimeout);
                    }

                    client.connect();
                } else {
                    // Plain socket for STARTTLS or any unknown type; TLS is added later only for
                    // STARTTLS.
                    this.client = new IpClient(hostname, port, connectTimeout);

                    if (proxyHost != null) {
                        client.setProxyHost(proxyHost, proxyPort);
                        client.setProxyAuthentication(proxyUser, proxyPassword);
                        client.setProxyType(proxyType);
                    }

                    client.setReadTimeout(readTimeout);
                    client.connect();
                }
            } else {
                // Reuses the client left on this instance; no new client, proxy or certificate
                // setup happens on this path.
                client.connect();
            }

            // Entry 3 is used as the charset name for decoding server replies.
            this.smtpIn  = new BufferedReader( 
                                    new InputStreamReader(
                                        client.getInputStream(), 
                                        smtpCommands[3]
                                    )
                                );

            this.smtpOut = new BufferedOutputStream(client.getOutputStream());
            
            fireSmtpConnected(hostname);

            // Reads the server greeting before any command is sent.
            readResponse();

            String heloAddr = null;
            
            if (!flag) {
                try {
                    heloAddr = heloAddress;
                    
                    // A heloAddress that is blank after trimming falls back to the local host
                    // name; a non-blank one is sent untrimmed.
                    if (heloAddr != null) {
                        heloAddr = heloAddress.trim();
                        if (heloAddr.length() > 0)
                            heloAddr = heloAddress;
                        else
                            heloAddr = InetAddress.getLocalHost().getHostName();
                    } else {
                        heloAddr = InetAddress.getLocalHost().getHostName();
                    }
                }
                catch (UnknownHostException e) {
                    // Only name resolution failure lands here; other errors reach the outer
                    // handler.
                    heloAddr = smtpCommands[2];
                }
            } else {
                heloAddr = heloAddress;
            }

            try {
                writeCommand(smtpOut, smtpCommands[1] + heloAddr);
                readResponse();
            }
            catch(Exception e) {
                // Any failure of the first greeting command, including a rejecting reply, retries
                // once with entry 4; a second failure aborts the connect.
                writeCommand(smtpOut, smtpCommands[4] + heloAddr);
                readResponse();
            }

            // The upgrade also runs whenever the count was nonzero, whatever the connection type.
            if (flag || (connectionType == STARTTLS)) {
                issueCommand(smtpCommands[0]);

                SecureSocket secureSocket = new SecureSocket(client.getSocket(), sslContext);

                if (!flag) {
                    if (serverCertificate != null) {
                        if (serverPrivateKey != null)
                            secureSocket.setServerCertificates(serverCertificate, serverPrivateKey, serverKeyPassword);
                    }

                    if (clientCertificate != null) {
                        if (clientPrivateKey != null)
                            secureSocket.setClientCertificates(clientCertificate, clientPrivateKey, clientKeyPassword);
                    }

                    // The old streams still wrap the plain socket, so both are rebuilt over the
                    // upgraded socket before anything more is sent.
                    client.setSocket(secureSocket.getSocket());

                    this.smtpIn  = new BufferedReader( 
                                            new InputStreamReader(
                                                client.getInputStream(), 
                                                smtpCommands[3]
                                            )
                                        );

                    this.smtpOut = new BufferedOutputStream(client.getOutputStream());

                    // The greeting is repeated over the secured link using the same address chosen
                    // above.
                    writeCommand(smtpOut, smtpCommands[1] + heloAddr);
                    readResponse();
                }
            }
		} catch (Exception e) {
			// On any failure the socket is closed before the cause is wrapped in SmtpException, so
			// the caller gets a closed link rather than a half-open one.
			IoUtils.closeQuietly(client.getSocket());
			throw new SmtpException(e.getMessage(), e);
		}
        // The count rises by one, from the value captured at entry, only when the shared flag is
        // on.
        if (RuntimeFlag.enabled) {
            connectCount = count + 1;
        }
	}

	/**
	* Disconnects from the Smtp server.
	*
	*@exception SmtpException
	*/
	@Override
	public void disconnect() throws SmtpException {
		// Locks on this instance, so two disconnect calls on one object do not interleave their
		// command and reply.
		synchronized (this) {
			try {
                if (connectCount == 0) {
                    if (smtpOut != null) {
                        try {
                            writeCommand(smtpOut, smtpCommands[5]);
                            readResponse();
                        } finally {
                            // The client is disconnected even if the closing command or its reply
                            // fails, but the stream fields are then left set and the error is
                            // rethrown.
                            client.disconnect();
                        }
                        smtpOut = null;
                        smtpIn = null;
                        smtpConn = null;
                    }
                } else {
                    // With a nonzero count, no command is sent and the client stays open; only
                    // smtpConn is cleared.
                    smtpConn = null;
                }
			} catch(Exception e) {
				throw new SmtpException(e.getMessage(), e);
			}
		}

		// Listeners are told of the disconnect on every normal return, even when nothing was sent.
		fireSmtpDisconnected(hostname);
	}
}
