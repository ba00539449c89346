/*
 * Models an SFTP request of type 16 that carries one path string. readFrom decodes a request id
 * and the path using the caller's character encoding. writeTo writes the superclass output and
 * then the path in that same encoding. accept routes the packet to onSshFxpRealpath on a
 * PacketDispatcher. A static initializer prepares the toString label by XOR-ing characters against
 * five rotating keys.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRealpath extends SftpPacket implements Dispatchable {

   public static final int TYPE = 16;
   private final String path;
   private static final String prefix;


   /**
    * The path is decoded with the supplied encoding. A packet read with one encoding round-trips
    * byte for byte only if writeTo is later given the same one.
    */
   public static SftpPacket readFrom(InputStream stream, String encoding) throws IOException {
      long id = SshUint32.readLongFrom(stream);
      String path = SshString.readValue(stream, encoding);
      return new SshFxpRealpath(id, path);
   }


   /**
    * Private path for readFrom. It chains to the public constructor so the null check runs before
    * the parsed id is applied.
    */
   private SshFxpRealpath(long id, String path) {
      this(path);
      this.setId(id);
   }

   public SshFxpRealpath(String path) {
      super(TYPE);
      // A null path is rejected here, but an empty path passes and is kept as is.
      Checks.checkNotNull(path);
      this.path = path;
   }

   public String getPath() {
      return this.path;
   }

   @Override
   public void writeTo(OutputStream stream, String encoding) throws IOException {
      super.writeTo(stream, encoding);
      // The path is encoded after the superclass output, using the encoding passed to this call
      // rather than one stored on the packet.
      SshString.writeValue(this.path, encoding, stream);
   }

   public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
      Checks.checkNotNull(dispatcher);
      return dispatcher.onSshFxpRealpath(this);
   }

   @Override
   public String toString() {
      StringBuffer buffer = new StringBuffer(prefix);
      buffer.append(this.path);
      return buffer.toString();
   }

   // decodes the XOR-masked label text
   static {
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         // Position modulo 5 picks the key. Index 4 takes the default branch and uses 55, and
         // index 5 starts over with 13.
         switch (index % 5) {
         case 0:
            key = 13;
            break;
         case 1:
            key = 64;
            break;
         case 2:
            key = 100;
            break;
         case 3:
            key = 121;
            break;
         default:
            key = 55;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      prefix = (new String(chars)).intern();
   }
}
