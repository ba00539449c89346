/*
 * Models an SFTP request of type 17 that carries one path string. readFrom parses a request id and
 * the path in the caller's encoding. writeTo writes the path after the superclass output. accept
 * routes the packet to onSshFxpStat on a PacketDispatcher. A static block derives the toString
 * prefix by XOR-ing characters against a five-key cycle.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStat extends SftpPacket implements Dispatchable {

   public static final int TYPE = 17;
   private final String path;
   private static final String prefix;


   public static SftpPacket readFrom(InputStream stream, String encoding) throws IOException {
      long id = SshUint32.readLongFrom(stream);
      // Built through the public constructor, so the null check applies, and the id is attached
      // right after.
      SftpPacket packet = new SshFxpStat(SshString.readValue(stream, encoding));
      packet.setId(id);
      return packet;
   }


   public SshFxpStat(String path) {
      super(TYPE);
      // Only null is rejected; an empty path is accepted.
      Checks.checkNotNull(path);
      this.path = path;
   }

   public String getPath() {
      return this.path;
   }

   @Override
   public void writeTo(OutputStream stream, String encoding) throws IOException {
      super.writeTo(stream, encoding);
      // The path is written in the encoding given to this call, which should be the one used by
      // readFrom on the other side.
      SshString.writeValue(this.path, encoding, stream);
   }

   public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
      Checks.checkNotNull(dispatcher);
      // Returns the dispatcher's result directly, so any packet the handler builds becomes the
      // caller's reply.
      return dispatcher.onSshFxpStat(this);
   }

   @Override
   public String toString() {
      StringBuffer stringbuff = new StringBuffer();
      stringbuff.append(prefix).append(this.path);
      return stringbuff.toString();
   }

   // decodes the XOR-masked label text
   static {
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         // For index 6, 6 % 5 = 1 selects key 116.
         switch (index % 5) {
         case 0:
            key = 12;
            break;
         case 1:
            key = 116;
            break;
         case 2:
            key = 9;
            break;
         case 3:
            key = 59;
            break;
         default:
            key = 91;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      prefix = (new String(chars)).intern();
   }
}
