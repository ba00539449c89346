/*
 * Models the SFTP reply that returns a handle: a request id plus opaque handle bytes. readFrom
 * reads the id and the handle and passes them to a private constructor, which calls the public one
 * and then sets the id. Unlike the request packets, it implements no Dispatchable, so it is not
 * routed through a PacketDispatcher. writeTo writes the base fields and then the handle as an SSH
 * string.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpHandle extends SftpPacket {
	
	public static final int TYPE = 102;

	private final byte[] handle;

	private static final String[] LABELS = { decode(""), decode("") };

	// Label text is stored XOR-masked and unmasked at class load
	private static String decode(String masked) {
		
		char[] chars = masked.toCharArray();
		
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
				case 0:
					key = 111;
					break;
				case 1:
					key = 47;
					break;
				case 2:
					key = 91;
					break;
				case 3:
					key = 6;
					break;
				default:
					key = 71;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		
		return new String(chars).intern();
	}

	//region Packet Builders/Writers
	public static SftpPacket readFrom(InputStream in, String enc) throws IOException {
		
		long id = SshUint32.readLongFrom(in);
		
		return new SshFxpHandle(id, SshString.readValue(in));
	}

	/**
	 * Delegating to the public constructor keeps the null check for handles read from the stream.
	 */
	private SshFxpHandle(long id, byte[] handle) {
		
		this(handle);
		
		setId(id);
	}

	public SshFxpHandle(byte[] handle) {
		
		super(TYPE);

		Assert.notNull(handle);
		
		// Held by reference, so the same array is handed out by getHandle.
		this.handle = handle;
	}
	//endregion
	
	public byte[] getHandle() {
		return handle;
	}

	@Override
	public void writeTo(OutputStream out, String enc) throws IOException {

		super.writeTo(out, enc);

		// The handle bytes are written raw, so enc plays no part in this field.
		SshString.writeValue(handle, out);
	}

	//region Object Interactions
	@Override
	public String toString() {
		
		StringBuffer buf = new StringBuffer(LABELS[1]);
		buf.append(LABELS[0]);
		
		// A handle {0, 127, -128} prints as "0 127 -128" after the labels.
		for (int i = 0; i < handle.length; i++) {

			buf.append(handle[i]);

			if (i < handle.length - 1)
				buf.append(' ');
		}
		
		return buf.toString();
	}
	//endregion
}
