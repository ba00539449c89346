/*
 * Models the SFTP request that sets attributes on an open handle: a request id, the handle bytes
 * and a SftpFileAttributes value. readFrom reads these three fields in that order, builds the
 * packet and then sets the id. writeTo writes the base fields, then the handle as an SSH string,
 * then the attributes. accept routes the packet to the matching PacketDispatcher callback.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFsetstat extends SftpPacket implements Dispatchable {
	
	public static final int TYPE = 10;

	private final byte[] handle;
	private final SftpFileAttributes attrs;

	private static final String[] LABELS = { decode(""), decode(""), decode("") };

	// Label text is stored XOR-masked and unmasked at class load
	private static String decode(String masked) {
		
		char[] chars = masked.toCharArray();
		
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
				case 0:
					key = 7;
					break;
				case 1:
					key = 20;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 95;
					break;
				default:
					key = 61;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		
		return new String(chars).intern();
	}

	//region Packet Builders/Writers
	public static SftpPacket readFrom(InputStream in, String enc) throws IOException {
		
		long id = SshUint32.readLongFrom(in);
		byte[] handle = SshString.readValue(in);
		// Attributes follow the handle on the stream, so this read must stay after the handle
		// read; enc is passed through to the attribute parser.
		SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, enc);
		SftpPacket packet = new SshFxpFsetstat(handle, attrs);
		packet.setId(id);

		return packet;
	}

	public SshFxpFsetstat(byte[] handle, SftpFileAttributes attrs) {
		
		super(TYPE);

		Assert.notNull(handle);
		Assert.notNull(attrs);

		// Both references are kept as given, so the handle array must not be changed afterwards if
		// the packet is still to be written.
		this.handle = handle;
		this.attrs = attrs;
	}
	//endregion
	
	public byte[] getHandle() {
		return handle;
	}

	public SftpFileAttributes getAttrs() {
		return attrs;
	}

	@Override
	public void writeTo(OutputStream out, String enc) throws IOException {

		super.writeTo(out, enc);

		SshString.writeValue(handle, out);

		// The attribute block goes last, the same position readFrom reads it from.
		attrs.writeTo(out, enc);
	}
	
	public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {

		Assert.notNull(dispatcher);

		return dispatcher.onSshFxpFsetstat(this);
	}

	//region Object Interactions
	@Override
	public String toString() {
		
		StringBuffer buf = new StringBuffer();
		buf.append(LABELS[1]);
		buf.append(LABELS[0]);
		
		// The handle is shown as space-separated signed byte values, for example {5, 0, -1}
		// becomes "5 0 -1", and the attributes' own toString is appended after the last label.
		for (int i = 0; i < handle.length; i++) {

			buf.append(handle[i]);

			if (i < handle.length - 1)
				buf.append(' ');
		}
		
		buf.append(LABELS[2]).append(attrs);
		
		return buf.toString();
	}
	//endregion
}
