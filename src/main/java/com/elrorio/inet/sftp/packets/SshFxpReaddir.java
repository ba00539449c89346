/*
 * Models an SFTP request of type 12 that carries an opaque byte-array handle. readFrom parses a
 * request id and the handle from a stream. writeTo emits the superclass output followed by the
 * handle as an SSH string. accept passes the packet to a PacketDispatcher through onSshFxpReaddir.
 * The toString label is built once in a static initializer that XORs each character with one of
 * five cycling keys.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class SshFxpReaddir extends SftpPacket implements Dispatchable {

   public static final int TYPE = 12;
   private final byte[] handle;
   private static final String prefix;


   /**
    * The uint32 request id comes first and the length-prefixed handle second. The handle is read
    * as raw bytes, so no character encoding is applied to it.
    */
   public static SftpPacket readFrom(InputStream stream, String encoding) throws IOException {
      long id = SshUint32.readLongFrom(stream);
      byte[] handle = SshString.readValue(stream);
      return new SshFxpReaddir(id, handle);
   }


   /**
    * Private and used by readFrom, so a parsed packet gets the same null check as one built by
    * callers before its id is set.
    */
   private SshFxpReaddir(long id, byte[] handle) {
      this(handle);
      this.setId(id);
   }

   public SshFxpReaddir(byte[] handle) {
      super(TYPE);
      Checks.checkNotNull(handle);
      this.handle = handle;
   }

   public byte[] getHandle() {
      return this.handle;
   }

   @Override
   public void writeTo(OutputStream stream, String encoding) throws IOException {
      super.writeTo(stream, encoding);
      // The handle goes after everything the superclass writes. Its position must match the field
      // order that readFrom consumes.
      SshString.writeValue(this.handle, stream);
   }

   public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
      Checks.checkNotNull(dispatcher);
      return dispatcher.onSshFxpReaddir(this);
   }

   @Override
   public String toString() {
      StringBuffer buffer = new StringBuffer(prefix);
      // Arrays.toString renders the handle as a bracketed list of signed byte values; bytes 0x01
      // and 0xFE print as [1, -2].
      buffer.append(Arrays.toString(this.handle));
      return buffer.toString();
   }

   // decodes the XOR-masked label text
   static {
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         // The key cycles with position. Index 7 gives 7 % 5 = 2, which selects 58, and index 10
         // wraps back to case 0, which selects 18.
         switch (index % 5) {
         case 0:
            key = 18;
            break;
         case 1:
            key = 6;
            break;
         case 2:
            key = 58;
            break;
         case 3:
            key = 77;
            break;
         default:
            key = 120;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      prefix = (new String(chars)).intern();
   }
}
