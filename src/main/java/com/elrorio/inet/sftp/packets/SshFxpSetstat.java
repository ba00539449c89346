/*
 * Models an SFTP request of type 9 that pairs a path string with an SftpFileAttributes value.
 * readFrom reads a request id, then the path, then the attributes. writeTo writes the superclass
 * output, then the path, then delegates to the attributes' own writeTo. accept sends the packet to
 * onSshFxpSetstat on a PacketDispatcher. toString joins three labels with the path and attributes,
 * and all three labels are filled in the static initializer from separate XOR passes that share
 * one five-key cycle.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSetstat extends SftpPacket implements Dispatchable {

   public static final int TYPE = 9;
   private final String path;
   private final SftpFileAttributes attrs;
   private static final String[] labels;


   public static SftpPacket readFrom(InputStream stream, String encoding) throws IOException {
      long id = SshUint32.readLongFrom(stream);
      // Java evaluates constructor arguments left to right, so the path is read before the
      // attributes. That matches the order writeTo emits. Swapping the two calls would misparse
      // the stream.
      SftpPacket packet = new SshFxpSetstat(SshString.readValue(stream, encoding), SftpFileAttributes.readFrom(stream, encoding));
      // The id is set after construction because the public constructor takes no id.
      packet.setId(id);
      return packet;
   }


   public SshFxpSetstat(String path, SftpFileAttributes attrs) {
      super(TYPE);
      Checks.checkNotNull(path);
      // Both path and attributes must be non-null. The attributes object is stored by reference,
      // so later changes to it show up in this packet.
      Checks.checkNotNull(attrs);
      this.path = path;
      this.attrs = attrs;
   }

   public String getPath() {
      return this.path;
   }

   public SftpFileAttributes getAttrs() {
      return this.attrs;
   }

   @Override
   public void writeTo(OutputStream stream, String encoding) throws IOException {
      super.writeTo(stream, encoding);
      SshString.writeValue(this.path, encoding, stream);
      // The attribute block is written after the path, mirroring readFrom.
      this.attrs.writeTo(stream, encoding);
   }

   public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
      Checks.checkNotNull(dispatcher);
      return dispatcher.onSshFxpSetstat(this);
   }

   @Override
   public String toString() {
      StringBuffer buffer = new StringBuffer();
      // The label at index 1 comes first, then index 0 before the path, then index 2 before the
      // attributes. The array order is not the printing order.
      buffer.append(labels[1]);
      buffer.append(labels[0]).append(this.path);
      // StringBuffer.append on an object uses its toString, so the attribute text comes from
      // SftpFileAttributes.
      buffer.append(labels[2]).append(this.attrs);
      return buffer.toString();
   }

   // decodes the XOR-masked label texts
   static {
      // Three slots, filled in order by the three loops below. Each loop restarts its index at 0,
      // so each label's key cycle begins with 53.
      String[] texts = new String[3];

      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 5) {
         case 0:
            key = 53;
            break;
         case 1:
            key = 114;
            break;
         case 2:
            key = 52;
            break;
         case 3:
            key = 107;
            break;
         default:
            key = 4;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      texts[0] = (new String(chars)).intern();

      chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 5) {
         case 0:
            key = 53;
            break;
         case 1:
            key = 114;
            break;
         case 2:
            key = 52;
            break;
         case 3:
            key = 107;
            break;
         default:
            key = 4;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      texts[1] = (new String(chars)).intern();

      chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 5) {
         case 0:
            key = 53;
            break;
         case 1:
            key = 114;
            break;
         case 2:
            key = 52;
            break;
         case 3:
            key = 107;
            break;
         default:
            key = 4;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      texts[2] = (new String(chars)).intern();

      labels = texts;
   }
}
