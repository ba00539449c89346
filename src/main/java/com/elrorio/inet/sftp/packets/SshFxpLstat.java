/*
 * Models the SFTP lstat request: a request id and a path string whose attributes are asked for
 * without following a final symbolic link. readFrom decodes the path using the charset name enc.
 * writeTo encodes the path with the enc it is given, so both ends must use the same name for a
 * path to come through unchanged. accept routes the packet to PacketDispatcher.onSshFxpLstat.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpLstat extends SftpPacket implements Dispatchable {
	
	public static final int TYPE = 7;

	private final String path;

	private static final String LABEL = decode("");

	// Label text is stored XOR-masked and unmasked at class load
	private static String decode(String masked) {
		
		char[] chars = masked.toCharArray();
		
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
				case 0:
					key = 74;
					break;
				case 1:
					key = 24;
					break;
				case 2:
					key = 86;
					break;
				case 3:
					key = 2;
					break;
				default:
					key = 80;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		
		return new String(chars).intern();
	}

	//region Packet Builders/Writers
	public static SftpPacket readFrom(InputStream in, String enc) throws IOException {
		
		long id = SshUint32.readLongFrom(in);
		// Unlike handles, the path is read as text using enc, so an enc that differs from the
		// sender's yields a different string.
		SftpPacket packet = new SshFxpLstat(SshString.readValue(in, enc));
		packet.setId(id);
		
		return packet;
	}

	public SshFxpLstat(String path) {
		
		super(TYPE);

		// A null path is rejected so writeTo and toString can use it unchecked.
		Assert.notNull(path);
		
		this.path = path;
	}
	//endregion
	
	public String getPath() {
		return path;
	}

	@Override
	public void writeTo(OutputStream out, String enc) throws IOException {
		
		super.writeTo(out, enc);

		// The path is encoded with the enc passed to this call, which need not be the one it was
		// read with.
		SshString.writeValue(path, enc, out);
	}

	public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {

		Assert.notNull(dispatcher);

		return dispatcher.onSshFxpLstat(this);
	}

	//region Object Interactions
	@Override
	public String toString() {
		
		// The path is printed as is, directly after the label.
		return LABEL + path;
	}
	//endregion
}
