/*
 * Reads and writes one name entry in this packet version: a name kept as raw bytes, followed by
 * version-specific file attributes. readFrom and writeTo use the same field order, name first and
 * attributes second, so they mirror each other. The charset is handed only to the attribute code,
 * so the name bytes are never decoded.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class SftpName2 extends SftpName {
    public static SftpName readFrom(InputStream in, String charset) throws IOException {
        Checks.notNull(in);
        // The name stays as the raw bytes that were read; it is not decoded with charset.
        byte[] name = SshString.readValue(in);
        SftpFileAttributes2 attrs = SftpFileAttributes2.readFrom(in, charset);
        return new SftpName2(name, attrs);
    }

    public SftpName2(byte[] name, SftpFileAttributes2 attrs) {
        // The same array instance is passed as both of the first two superclass arguments.
        super(name, name, attrs);
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        Checks.notNull(out);
        // This write must stay before the attributes, because readFrom reads the name first.
        SshString.writeValue(this.fileName, out);
        this.attrs.writeTo(out, charset);
    }
    
    private static final String[] strings = new String[2];
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        strings[0] = new String(chars).intern();
        char[] chars1 = "".toCharArray();
        for (int index = 0; index < chars1.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars1[index] = (char) (chars1[index] ^ key);
        }
        strings[1] = new String(chars1).intern();
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Arrays.toString prints the name as signed byte values rather than as text, so the bytes
        // 0x61 0x62 appear as "[97, 98]".
        buffer.append(strings[1]).append(Arrays.toString(this.fileName));
        buffer.append(strings[0]).append(this.attrs);
        return buffer.toString();
    }
}
