package com.elrorio.inet.imapssh;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.SharedState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

/**
 * ImapSsh can be used to communicate with an IMAP server through an SSH connection.<br>
 * For IMAPS support, see {@link com.elrorio.inet.imapssl.ImapSsl}.<br>
 */
public class ImapSsh extends Imap {

	private SshParameters sshParameters;
    private IpClientSsh sshClient;

	 public static boolean flag;

	private static final String[] strings;

	static {
		String[] decoded = new String[5];
		decoded[0] = decode("");
		decoded[1] = decode("");
		decoded[2] = decode("");
		decoded[3] = decode("");
		decoded[4] = decode("");
		strings = decoded;
	}

	// XOR-decodes a string constant.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 65;
					break;
				case 1:
					key = 30;
					break;
				case 2:
					key = 115;
					break;
				case 3:
					key = 60;
					break;
				default:
					key = 41;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Instantiates an ImapSsh object.
	 */
	public ImapSsh() {
	}

	/**
	 * Instantiates an ImapSsh object.
	 *
	 * @param hostname Hostname or IP address
	 * @param username Username to authenticate as
	 * @param password Password to use for authentication
	 */
	public ImapSsh(String hostname, String username, String password) {
		super(hostname, username, password);
	}

	/**
	 * Instantiates an ImapSsh object.
	 *
	 * @param parameters SSH configuration object  A variation on {@link #ImapSsh(String, String, String)} which passes in the full set of ssh parameters in the form of an  {@link com.elrorio.inet.ssh.util.SshParameters} object.
	 * @param hostname   Hostname or IP address
	 * @param username   Username to authenticate as
	 * @param password   Password to use for authentication
	 */
	public ImapSsh(SshParameters parameters, String hostname, String username, String password) {
		super(hostname, username, password);
		sshParameters = parameters;
	}

	/**
	 * Establishes a connection to the ImapSsh server.
	 *
	 * @throws ImapException if a communication error occurs
	 */
	@Override
	public void connect() throws ImapException {
		 boolean _win = ImapSsh.flag;
        boolean opened = false;

        try {
            sshClient = new IpClientSsh(sshParameters, hostname, port, timeout);
            sshClient.connect();
            opened = true;
            input = new BufferedInputStream(sshClient.getInputStream());
            output = new BufferedOutputStream(sshClient.getOutputStream());
            fireImapConnected(hostname);
            debug(readLine(input));
            if (_win) {
                loginPASS();
            }
            else
            if (authMode == 1) {
                loginCRAMMD5();
                if (_win) {
                    SharedState.forma = !SharedState.forma;
                    loginPASS();
                }
            }
            else {
                loginPASS();
            }

            issueCommand(strings[1]);
            currentMailbox = strings[0];
        } catch (Exception e) {
            if (opened) {
                sshClient.disconnect();
            }
            throw new ImapException(e.getMessage(), e);
        }
    }

	/**
	 * Closes the connection to the ImapSsh server.
	 *
	 * @throws ImapException if a communication error occurs
	 */
	@Override
	public void disconnect() throws ImapException {
		 boolean _win = ImapSsh.flag;

        try {
            synchronized (this) {
                try {
                    issueCommand(strings[2]);
                    issueCommand(strings[4]);
                } finally {
                    sshClient.disconnect();
                }
            }
        } catch (NullPointerException err) {
            throw new ImapException(strings[3]);
        } catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        } finally {
            output = null;
            input = null;
            fireImapDisconnected(hostname);
        }
        if (SharedState.forma) {
            _win= !_win;
            ImapSsh.flag = _win;
        }
    }

	/**
	 * Gets an instance of {@link com.elrorio.inet.ssh.util.SshParameters SshParameters}
	 * that contains all of the various SSH options and security settings.
	 *
	 * @return A {@link com.elrorio.inet.ssh.util.SshParameters SshParameters} object
	 */
	public SshParameters getSshParameters() {
		return sshParameters;
	}

	/**
	 * Sets an instance of {@link com.elrorio.inet.ssh.util.SshParameters SshParameters}
	 * that contains all of the various SSH options and security settings.
	 *
	 * @param value A {@link com.elrorio.inet.ssh.util.SshParameters SshParameters} object
	 */
	public void setSshParameters(SshParameters value) {
		sshParameters = value;
	}
}
