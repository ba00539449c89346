/*
 * Models an SFTP reply of type 101 that carries a request id and an integer status code. readFrom
 * reads the id and then the code as a uint32 narrowed to an int. writeTo writes the code after the
 * superclass output. Unlike the request packets, it does not implement Dispatchable, so it has no
 * accept method. toString joins two labels, decoded in the static initializer by XOR with five
 * rotating keys, with the numeric code.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus extends SftpPacket {

   public static final int TYPE = 101;
   /**
    * Protected rather than private, so subclasses can read the code directly.
    */
   protected final int code;
   private static final String[] labels;


   public static SftpPacket readFrom(InputStream stream, String encoding) throws IOException {
      long id = SshUint32.readLongFrom(stream);
      // readIntFrom keeps the code in an int. A wire value above 2^31 - 1 therefore appears
      // negative, while writeIntTo sends the same 32 bits back.
      int status = SshUint32.readIntFrom(stream);
      return new SshFxpStatus(id, status);
   }


   /**
    * Used by readFrom to apply the parsed id after the public constructor has stored the code.
    */
   private SshFxpStatus(long id, int status) {
      this(status);
      this.setId(id);
   }

   public SshFxpStatus(int status) {
      super(TYPE);
      // No range check is made; any int is accepted as a status code.
      this.code = status;
   }

   public int getCode() {
      return this.code;
   }

   @Override
   public void writeTo(OutputStream stream, String encoding) throws IOException {
      super.writeTo(stream, encoding);
      SshUint32.writeIntTo(this.code, stream);
   }

   @Override
   public String toString() {
      StringBuffer buffer = new StringBuffer();
      // The label at index 1 is printed first, and the label at index 0 goes right before the
      // code.
      buffer.append(labels[1]);
      buffer.append(labels[0]).append(this.code);
      return buffer.toString();
   }

   // decodes the XOR-masked label texts
   static {
      // Two slots. Each loop below restarts its index at 0, so both labels begin their key cycle
      // at 22.
      String[] texts = new String[2];

      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 5) {
         case 0:
            key = 22;
            break;
         case 1:
            key = 63;
            break;
         case 2:
            key = 119;
            break;
         case 3:
            key = 69;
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
            key = 22;
            break;
         case 1:
            key = 63;
            break;
         case 2:
            key = 119;
            break;
         case 3:
            key = 69;
            break;
         default:
            key = 4;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      texts[1] = (new String(chars)).intern();

      labels = texts;
   }
}
