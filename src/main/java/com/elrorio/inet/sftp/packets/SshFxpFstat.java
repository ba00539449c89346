/*
 * Models the SFTP request for the attributes of an open handle, holding only a request id and the
 * handle bytes. readFrom reads the id, then the handle as an SSH string, builds the packet and
 * attaches the id with setId. writeTo writes the base fields followed by the handle. accept passes
 * the packet to PacketDispatcher.onSshFxpFstat and returns that callback's packet.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFstat extends SftpPacket implements Dispatchable {
	
	public static final int TYPE = 8;
												 
	private final byte[] handle;

	private static final String[] LABELS = { decode(""), decode("") };

	// Label text is stored XOR-masked and unmasked at class load
	private static String decode(String masked) {
		
		char[] chars = masked.toCharArray();
		
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
				case 0:
					key = 16;
					break;
				case 1:
					key = 17;
					break;
				case 2:
					key = 51;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 123;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		
		return new String(chars).intern();
	}

	//region Packet Builders/Writers
	public static SftpPacket readFrom(InputStream in, String enc) throws IOException {
		
		long id = SshUint32.readLongFrom(in);
		// The id is set after construction because the public constructor takes only the handle.
		SftpPacket packet = new SshFxpFstat(SshString.readValue(in));
		packet.setId(id);
		
		return packet;
	}

	public SshFxpFstat(byte[] handle) {
		
		super(TYPE);
		
		Assert.notNull(handle);
		
		// The array is stored without copying; getHandle returns this same array.
		this.handle = handle;
	}
	//endregion
	
	public byte[] getHandle() {
		return handle;
	}

	@Override
	public void writeTo(OutputStream out, String enc) throws IOException {
		
		super.writeTo(out, enc);
		
		SshString.writeValue(handle, out);
	}

	/**
	 * The dispatcher's result is returned as is, so whatever the callback yields, null included,
	 * reaches the caller.
	 */
	public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {

		Assert.notNull(dispatcher);

		return dispatcher.onSshFxpFstat(this);
	}

	//region Object Interactions
	@Override
	public String toString() {
		
		StringBuffer buf = new StringBuffer(LABELS[1]);
		buf.append(LABELS[0]);
		
		// Each byte prints as a signed decimal, with a space only between bytes: {7, 8} gives "7
		// 8" and never leaves a trailing space.
		for (int i = 0; i < handle.length; i++) {

			buf.append(handle[i]);

			if (i < handle.length - 1)
				buf.append(' ');
		}
		
		return buf.toString();
	}
	//endregion
}
