/*
 * Models the SFTP version packet of type 2: a protocol version number followed by any number of
 * named extensions whose data is kept as raw bytes. readFrom reads the version and then name and
 * data pairs until the stream reports no more available bytes. writeTo writes the type byte itself
 * instead of calling the superclass, so no request id is written. getExtensions exposes a
 * read-only view of the internal map. toString prints the version and each extension's bytes,
 * using four labels prepared by XOR passes in the static initializer.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SshFxpVersion extends SftpPacket {

   public static final int TYPE = 2;
   private final int version;
   /**
    * Raw map from extension name (String) to extension data (byte[]). This packet owns the map,
    * and the constructor fills it.
    */
   private final Map extensions = new HashMap();
   private static final String[] labels;


   public static SftpPacket readFrom(InputStream stream, String encoding) throws IOException {
      boolean guard = SftpFileAttributes.loopGuard;
      // No request id is read. The version follows directly after the type, which stays consistent
      // with writeTo.
      int version = SshUint32.readIntFrom(stream);
      Map map = new HashMap();

      // Parsing stops when available() reports 0, so the stream must hold only this packet's
      // remaining bytes. Otherwise bytes from a following packet would be read as extensions.
      while (stream.available() > 0) {
         String key = SshString.readValue(stream, encoding);
         byte[] val = SshString.readValue(stream);
         // A repeated name overwrites the earlier entry, so only the last data for a name is kept.
         map.put(key, val);
         if (guard) {
            break;
         }
      }

      return new SshFxpVersion(version, map);
   }


   public SshFxpVersion(int version, Map extensions) {
      super(TYPE);
      Checks.checkNotNull(extensions);
      this.version = version;
      // The entries are copied into this packet's own map, so later changes to the caller's map do
      // not affect it. The byte arrays themselves are shared rather than duplicated.
      this.extensions.putAll(extensions);
   }

   public int getVersion() {
      return this.version;
   }

   public Map getExtensions() {
      // Callers can read but not modify the map. Attempts to change it throw
      // UnsupportedOperationException.
      return Collections.unmodifiableMap(this.extensions);
   }

   @Override
   public void writeTo(OutputStream stream, String encoding) throws IOException {
      boolean guard = SftpFileAttributes.loopGuard;
      Checks.checkNotNull(stream);
      // Writes the type byte, then the version, then each name and data pair. Extension order
      // follows HashMap iteration order, which is not guaranteed to match the order in which the
      // extensions were read.
      SshByte.writeIntTo(this.type, stream);
      SshUint32.writeIntTo(this.version, stream);
      Iterator iterator = this.extensions.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         // The casts assume names are Strings and data are byte arrays. A map built by a caller
         // with other types fails here with ClassCastException.
         SshString.writeValue((String)entry.getKey(), encoding, stream);
         SshString.writeValue((byte[])entry.getValue(), stream);
         if (guard) {
            break;
         }
      }

   }

   @Override
   public String toString() {
      boolean guard = SftpFileAttributes.loopGuard;
      // The label at index 2 opens the text, and the label at index 3 precedes the version. Labels
      // 0 and 1 wrap each extension name.
      StringBuffer buffer = (new StringBuffer()).append(labels[2]);
      buffer.append(labels[3]).append(this.version);
      Iterator iterator = this.extensions.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         buffer.append(labels[0]).append(entry.getKey());
         buffer.append(labels[1]);
         if (guard) {
            break;
         }
         byte[] value = (byte[])entry.getValue();

         // extension data as space-separated byte values
         for(int index = 0; index < value.length; ++index) {
            // Bytes print as signed decimals, so the data {0x01, 0xFF} becomes "1 -1". No trailing
            // space follows the last byte.
            buffer.append(value[index]);
            if (index < value.length - 1) {
               buffer.append(' ');
            }
         }
      }

      return buffer.toString();
   }

   // decodes the XOR-masked label texts
   static {
      // Four slots, filled in order by the loops below, each restarting the key cycle at 5.
      String[] texts = new String[4];

      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 5) {
         case 0:
            key = 5;
            break;
         case 1:
            key = 87;
            break;
         case 2:
            key = 61;
            break;
         case 3:
            key = 37;
            break;
         default:
            key = 61;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      texts[0] = (new String(chars)).intern();

      chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 5) {
         case 0:
            key = 5;
            break;
         case 1:
            key = 87;
            break;
         case 2:
            key = 61;
            break;
         case 3:
            key = 37;
            break;
         default:
            key = 61;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      texts[1] = (new String(chars)).intern();

      chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 5) {
         case 0:
            key = 5;
            break;
         case 1:
            key = 87;
            break;
         case 2:
            key = 61;
            break;
         case 3:
            key = 37;
            break;
         default:
            key = 61;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      texts[2] = (new String(chars)).intern();

      chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 5) {
         case 0:
            key = 5;
            break;
         case 1:
            key = 87;
            break;
         case 2:
            key = 61;
            break;
         case 3:
            key = 37;
            break;
         default:
            key = 61;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      texts[3] = (new String(chars)).intern();

      labels = texts;
   }
}
