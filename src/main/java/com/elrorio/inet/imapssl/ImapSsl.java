package com.elrorio.inet.imapssl;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ipclientssl.SecureSocket;
import com.elrorio.util.IoUtils;
import com.elrorio.util.SharedState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

import javax.net.ssl.SSLContext;

/**
 * ImapSsl can be used to communicate with an IMAP server using the SSL protocol.<br>
 * Implicit SSL and SSL using STARTTLS are both supported.
 * Client authentication is supported.
 */
public class ImapSsl extends Imap {

    private IpClient client = null;

    private SSLContext sslContext = null;

    private String clientCertificate = null;

    private String clientPrivateKey = null;

    private String clientKeyPassword = null;

    private String serverCertificate = null;

    private String serverPrivateKey = null;

    private String serverKeyPassword = null;

    private int connectionType = IMPLICIT_SSL;

    private static final int defaultProxyPort = 1080;

    private static final String defaultProxyType;

    private String proxyHost = null;

    private int proxyPort = defaultProxyPort;

    private String proxyUser = null;

    private String proxyPassword = null;

    private String proxyType = defaultProxyType;

    /**
     * Used with setConnectionType to specify implicit SSL as the connection type.
     */
    public static final int IMPLICIT_SSL = 0;

    /**
     * Used with setConnectionType to specify SSL using STARTTLS command as the connection type.
     */
    public static final int STARTTLS = 1;

    /**
     * The default IMAPS port: 993.
     */
    public static final int DEFAULT_PORT = 993;


    public static boolean flag;

    private static final String[] strings;

    static {
        defaultProxyType = decode("");
        String[] decoded = new String[6];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        strings = decoded;
    }

    // XOR-decodes a string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

	/**
	 * Instantiates an ImapSsl object.
	 *
	 * @param hostname Hostname or IP address
	 * @param username Username to authenticate as
	 * @param password Password to use for authentication
	 */
	public ImapSsl(String hostname, String username, String password) {
		super(hostname, username, password);
		setPort(DEFAULT_PORT);
	}

	/**
	 * Instantiates an ImapSsl object with an explicit port setting
	 *
	 * @param hostname Hostname or IP address
	 * @param port     Port number
	 * @param username Username to authenticate as
	 * @param password Password to use for authentication
	 */
	public ImapSsl(String hostname, int port, String username, String password) {
		super(hostname, username, password);
		 boolean _win = ImapSsl.flag;
		setPort(port);
		if (SharedState.forma) {
			_win= !_win;
			ImapSsl.flag = _win;
		}
	}

	/**
	 * If server requests a client certificate, use this call to pass authentication certs to the server.
	 *
	 * @param certFile Client certificate.
	 * @param keyFile  Client private key.
	 */
	public void setClientCertificates(String certFile, String keyFile) {
		clientCertificate = certFile;
		clientPrivateKey = keyFile;
	}

	/**
	 * If server requests a client certificate, use this call to pass authentication certs to the server.
	 *
	 * @param certFile   Client certificate.
	 * @param keyFile    Client private key.
	 * @param passphrase The private key's passphrase
	 */
	public void setClientCertificates(String certFile, String keyFile, String passphrase) {
		clientCertificate = certFile;
		clientPrivateKey = keyFile;
		clientKeyPassword = passphrase;
	}

	/**
	 * Sets the connection type for the IMAP server.  By default, implicit SSL is used.
	 *
	 * @param value Connection type - IMPLICIT_SSL or STARTTLS.
	 */
	public void setConnectionType(int value) {
		connectionType = value;
	}

	/**
	 * Gets the connection type for the IMAP server.  By default, implicit SSL is used.
	 * The connection type can be changed by using the <b>setConnectionType</b> method.
	 *
	 * @return Connection type.
	 */
	public int getConnectionType() {
		return connectionType;
	}

	/**
	 * This method will use a customized SSLContext instance if one is specified before SSL connection is
	 * initiated.
	 *
	 * @param value Custom SSLContext instance to use.
	 */
	public void setSSLContext(SSLContext value) {
		sslContext = value;
	}

	/**
	 * Sets the server certificates used for the SSL connection.
	 *
	 * @param certData Certificate.
	 * @param keyData  Key.
	 */
	public void setServerCertificates(String certData, String keyData) {
		serverCertificate = certData;
		serverPrivateKey = keyData;
	}

	/**
	 * Sets the server certificates used for the SSL connection.
	 *
	 * @param certData   Certificate.
	 * @param keyData    Key.
	 * @param passphrase Private certificate key password.
	 */
	public void setServerCertificates(String certData, String keyData, String passphrase) {
		serverCertificate = certData;
		serverPrivateKey = keyData;
		serverKeyPassword = passphrase;
	}

	/*
	 * Setting proxy authentication.
	 */

	@Override
	public void setProxyAuthentication(String username, String password) {
		proxyUser = username;
		proxyPassword = password;
	}

	/*
	 * Setting proxy host and port.
	 */

	@Override
	public void setProxyHost(String host, int port) {
		proxyHost = host;
		proxyPort = port;
	}

	/*
	 * Setting proxy type.
	 */

	@Override
	public void setProxyType(String type) {
		proxyType = type;
	}

	/*
	 * Clearing proxy settings.
	 */

	@Override
	public void clearProxySettings() {
		setProxyAuthentication(null, null);
		setProxyHost(null, defaultProxyPort);
		setProxyType(defaultProxyType);
	}

	/**
	 * Establishes a connection to the IMAP server.
	 *
	 * @throws ImapException if a communication error occurs
	 */
	@Override
	public void connect() throws ImapException {
		 boolean _win = ImapSsl.flag;

        try {
            if (_win) {
                client.connect();
            } else if (connectionType == IMPLICIT_SSL) {
                client = new IpClientSsl(hostname, port, connectTimeout, sslContext);
                if (proxyHost != null) {
                    client.setProxyHost(proxyHost, proxyPort);
                    client.setProxyAuthentication(proxyUser, proxyPassword);
                    client.setProxyType(proxyType);
                }
                if (serverCertificate != null) {
                    if (serverPrivateKey != null) {
                        ((IpClientSsl) client).setServerCertificates(serverCertificate, serverPrivateKey, serverKeyPassword);
                    }
                }
                if (clientCertificate != null) {
                    if (clientPrivateKey != null) {
                        ((IpClientSsl) client).setClientCertificates(clientCertificate, clientPrivateKey, clientKeyPassword);
                    }
                    client.setReadTimeout(readTimeout);
                    client.connect();
                } else {
                    client.setReadTimeout(readTimeout);
                    client.connect();
                    if (_win) {
                        SharedState.forma = !SharedState.forma;
                        client = new IpClient(hostname, port, connectTimeout);
                        if (proxyHost != null) {
                            client.setProxyHost(proxyHost, proxyPort);
                            client.setProxyAuthentication(proxyUser, proxyPassword);
                            client.setProxyType(proxyType);
                        }
                        client.setReadTimeout(readTimeout);
                        client.connect();
                    }
                }
            } else {
                client = new IpClient(hostname, port, connectTimeout);
                if (proxyHost != null) {
                    client.setProxyHost(proxyHost, proxyPort);
                    client.setProxyAuthentication(proxyUser, proxyPassword);
                    client.setProxyType(proxyType);
                }
                client.setReadTimeout(readTimeout);
                client.connect();
            }
            input = new BufferedInputStream(client.getInputStream());
            output = new BufferedOutputStream(client.getOutputStream());
            fireImapConnected(hostname);
            debug(readLine(input));
            if (!_win && connectionType == STARTTLS) {
                issueCommand(strings[2]);
                SecureSocket socket = new SecureSocket(client.getSocket(), sslContext);
                if (serverCertificate != null) {
                    if (serverPrivateKey != null) {
                        socket.setServerCertificates(serverCertificate, serverPrivateKey, serverKeyPassword);
                    }
                }
                if (clientCertificate != null) {
                    if (clientPrivateKey != null) {
                        socket.setClientCertificates(clientCertificate, clientPrivateKey, clientKeyPassword);
                    }
                }
                client.setSocket(socket.getSocket());
                input = new BufferedInputStream(client.getInputStream());
                output = new BufferedOutputStream(client.getOutputStream());
            }
            if ((_win ? connectionType : authMode) == 1) {
                loginCRAMMD5();
                if (_win) loginPASS();
            }
            else {
                loginPASS();
            }

            issueCommand(strings[0]);
            currentMailbox = strings[1];
        } catch (Exception e) {
            IoUtils.closeQuietly(client.getSocket());
            throw new ImapException(e.getMessage(), e);
        }
    }

	/**
	 * Closes the connection to the IMAP server.
	 *
	 * @throws ImapException if a communication error occurs
	 */
	@Override
	public void disconnect() throws ImapException {
        try {
            synchronized (this) {
                try {
                    issueCommand(strings[5]);
                    issueCommand(strings[3]);
                } finally {
                    client.disconnect();
                }
            }
        } catch (NullPointerException err) {
            throw new ImapException(strings[4]);
        } catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        } finally {
            output = null;
            input = null;
            fireImapDisconnected(hostname);
        }
    }
}
