/*
 * Carries a set of file attributes with a request id as an SFTP reply packet. readFrom reads the
 * id and then the attributes from the stream, in that order, and attaches the id after
 * construction. writeTo lets the superclass write its part first and then appends the attribute
 * body.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpAttrs extends SftpPacket {
	
	public static final int TYPE = 105;

	private final SftpFileAttributes attrs;

	private static final String LABEL = decode("");

	// Label text is stored XOR-masked and unmasked at class load
	private static String decode(String masked) {
		
		char[] chars = masked.toCharArray();
		
		// The key repeats every five characters, and XOR with the same key undoes itself.
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 123;
					break;
				case 2:
					key = 55;
					break;
				case 3:
					key = 41;
					break;
				default:
					key = 57;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		
		return new String(chars).intern();
	}

	//region Packet readers/writers
	public static SftpPacket readFrom(InputStream in, String enc) throws IOException {
		
		// The id precedes the attributes on the stream, so it must be read first; setId runs
		// afterwards because the constructor takes no id.
		long id = SshUint32.readLongFrom(in);
		SftpPacket packet = new SshFxpAttrs(SftpFileAttributes.readFrom(in, enc));
		packet.setId(id);
		
		return packet;
	}
	
	public SshFxpAttrs(SftpFileAttributes attrs) {
		
		super(TYPE);

		// Rejecting null here lets writeTo and toString use attrs without a check.
		Assert.notNull(attrs);
		
		this.attrs = attrs;
	}
	//endregion

	public SftpFileAttributes getAttrs() {
		return attrs;
	}

	@Override
	public void writeTo(OutputStream out, String enc) throws IOException {
		
		super.writeTo(out, enc);

		attrs.writeTo(out, enc);
	}
	
	//region Object interactions
	@Override
	public String toString() {
		return LABEL + attrs;
	}
	//endregion
}
