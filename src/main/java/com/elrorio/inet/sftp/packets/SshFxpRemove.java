/*
 * Models an SFTP request of type 13 that names a single file by a string. readFrom reads a request
 * id and then the name decoded in the given encoding, and writeTo writes them back after the
 * superclass output. accept hands the packet to a PacketDispatcher's onSshFxpRemove handler and
 * returns whatever packet it produces. toString prefixes the name with a label computed in a
 * static block by XOR-ing characters against five repeating keys.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRemove extends SftpPacket implements Dispatchable {

   public static final int TYPE = 13;
   private final String fileName;
   private static final String prefix;


   /**
    * The field order is the uint32 id, then the length-prefixed name. That order must mirror what
    * writeTo produces after the header.
    */
   public static SftpPacket readFrom(InputStream stream, String encoding) throws IOException {
      long id = SshUint32.readLongFrom(stream);
      String fileName = SshString.readValue(stream, encoding);
      return new SshFxpRemove(id, fileName);
   }


   /**
    * Lets readFrom attach the parsed id while still reusing the public constructor's null check.
    */
   private SshFxpRemove(long id, String fileName) {
      this(fileName);
      this.setId(id);
   }

   public SshFxpRemove(String fileName) {
      super(TYPE);
      // Nulls are refused, while any other string, including an empty one, is stored unchanged.
      Checks.checkNotNull(fileName);
      this.fileName = fileName;
   }

   public String getFileName() {
      return this.fileName;
   }

   @Override
   public void writeTo(OutputStream stream, String encoding) throws IOException {
      super.writeTo(stream, encoding);
      SshString.writeValue(this.fileName, encoding, stream);
   }

   public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
      Checks.checkNotNull(dispatcher);
      // The dispatcher is checked for null before the call, so a missing dispatcher fails here
      // rather than inside the handler.
      return dispatcher.onSshFxpRemove(this);
   }

   @Override
   public String toString() {
      StringBuffer buffer = new StringBuffer(prefix);
      buffer.append(this.fileName);
      return buffer.toString();
   }

   // decodes the XOR-masked label text
   static {
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         // Keys repeat every five characters. Index 2 and index 7 both land on case 2 and share
         // the key 18, which case 0 also uses.
         switch (index % 5) {
         case 0:
            key = 18;
            break;
         case 1:
            key = 105;
            break;
         case 2:
            key = 18;
            break;
         case 3:
            key = 45;
            break;
         default:
            key = 92;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      prefix = (new String(chars)).intern();
   }
}
