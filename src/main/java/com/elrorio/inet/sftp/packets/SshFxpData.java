package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpData extends SftpPacket {
	
	public static final int TYPE = 103;

	private final byte[] data;

	private static final String LABEL = decode("");

	// Label text is stored XOR-masked and unmasked at class load
	private static String decode(String masked) {
		
		char[] chars = masked.toCharArray();
		
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 91;
					break;
				case 3:
					key = 16;
					break;
				default:
					key = 9;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		
		return new String(chars).intern();
	}

	//region Packet Builders/Writers
	public static SftpPacket readFrom(InputStream in, String enc) throws IOException {

		long id = SshUint32.readLongFrom(in);
		
		return new SshFxpData(id, SshString.readValue(in));
	}
	
	private SshFxpData(long id, byte[] data) {
		
		this(data);
		
		setId(id);
	}

	/**
	 * The content of <code>data</code> is copied into an internal structure.
	 * @param data content
	 */
	public SshFxpData(byte[] data) {
		
		this(data, 0, data.length);
	}

	/**
	 * The content of <code>data</code> at offset <code>off</code> with length <code>len</code> is copied into an internal structure.
	 * @param data content
	 * @param off offset
	 * @param len length
	 */
	public SshFxpData(byte[] data, int off, int len) {
		
		super(TYPE);

		this.data = new byte[len];
		
		System.arraycopy(data, off, this.data, 0, this.data.length);
	}
	//endregion
	
	public byte[] getData() {
		return data;
	}

	@Override
	public void writeTo(OutputStream out, String enc) throws IOException {
		
		super.writeTo(out, enc);

		SshString.writeValue(data, out);
	}

	//region Object Interactions
	@Override
	public String toString() {
		return LABEL;
	}
	//endregion
}
