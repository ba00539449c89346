/*
 * Models the SFTP init packet, which carries a protocol version number and no request id. readFrom
 * reads just the version. writeTo writes the type byte and the version directly instead of calling
 * super.writeTo. accept routes the packet to PacketDispatcher.onSshFxpInit and returns its result.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpInit extends SftpPacket implements Dispatchable {
	
	public static final int TYPE = 1;

	private final int version;

	private static final String LABEL = decode("");

	// Label text is stored XOR-masked and unmasked at class load
	private static String decode(String masked) {
		
		char[] chars = masked.toCharArray();
		
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
				case 0:
					key = 23;
					break;
				case 1:
					key = 17;
					break;
				case 2:
					key = 103;
					break;
				case 3:
					key = 10;
					break;
				default:
					key = 20;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		
		return new String(chars).intern();
	}

	//region Packet Builders/Writers
	public static SftpPacket readFrom(InputStream in, String enc) throws IOException {
		
		// Only a 32-bit version follows the type here, so there is no id field to read and setId
		// is never called.
		return new SshFxpInit(SshUint32.readIntFrom(in));
	}

	public SshFxpInit(int version) {
		
		super(TYPE);

		// Any int is accepted; the version is not range-checked.
		this.version = version;
	}
	//endregion

	public int getVersion() {
		return version;
	}

	@Override
	public void writeTo(OutputStream out, String enc) throws IOException {

		Assert.notNull(out);

		// Because super.writeTo is skipped, the output is exactly the type byte followed by the
		// 32-bit version.
		SshByte.writeIntTo(type, out);

		SshUint32.writeIntTo(version, out);
	}

	public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {

		Assert.notNull(dispatcher);

		return dispatcher.onSshFxpInit(this);
	}

	//region Object Interactions
	@Override
	public String toString() {
		
		// Prints the label followed by the version in decimal.
		return LABEL + version;
	}
	//endregion
}
