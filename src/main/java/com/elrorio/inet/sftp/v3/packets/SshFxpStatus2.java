/*
 * A STATUS reply that adds a message and a language tag to the status code kept by SshFxpStatus.
 * The constructor rejects null strings. writeTo and readFrom keep the same field order: the
 * superclass part first, then the message, then the tag. toString reads the static counter and may
 * flip Checks.flag. SshFxpSymlink.toString increments this same counter while that flag is set, so
 * the two toString methods share state.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus2 extends SshFxpStatus
{
    protected final String message;
    protected final String languageTag;
    /**
     * Shared static counter, read here and incremented by SshFxpSymlink.toString.
     */
    public static int counter;
    /**
     * Two labels used by toString: index 1 goes before the message and index 0 before the language
     * tag.
     */
    private static final String[] strings;

    // XOR-decodes the toString labels
    static {
        String[] as = new String[2];
        char[] chars = "".toCharArray();
        int len = chars.length;

        for(int idx = 0; len > idx; ++ idx) {
            char c = chars[idx];

            int n;
            // The key cycles through 41, 91, 37, 116, 28 by index % 5. For example, index 9 gives
            // 9 % 5 = 4, so that character is XORed with 28.
            switch(idx % 5) {
                case 0:
                    n = 41;
                    break;
                case 1:
                    n = 91;
                    break;
                case 2:
                    n = 37;
                    break;
                case 3:
                    n = 116;
                    break;
                default:
                    n = 28;
            }

            chars[idx] = (char) (c ^ n);
        }

        as[0] = (new String(chars)).intern();
        // The second label is decoded with the same five-value key cycle as the first.
        chars = "".toCharArray();
        len = chars.length;

        for(int idx = 0; len > idx; ++ idx) {
            char c = chars[idx];

            int n;
            switch(idx % 5) {
                case 0:
                    n = 41;
                    break;
                case 1:
                    n = 91;
                    break;
                case 2:
                    n = 37;
                    break;
                case 3:
                    n = 116;
                    break;
                default:
                    n = 28;
            }

            chars[idx] = (char) (c ^ n);
        }

        as[1] = (new String(chars)).intern();
        strings = as;
    }

    //region Constructors

    public SshFxpStatus2(int statusCode, String message, String languageTag) {
        // The status code is kept by SshFxpStatus; only the two strings are stored here.
        super(statusCode);

        Checks.checkNotNull(message);
        Checks.checkNotNull(languageTag);

        this.message = message;
        this.languageTag = languageTag;
    }
    //endregion

    //region Getters and Setters
    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }
    //endregion

    //region Overrides to SftpPacket
    @Override
    public void writeTo(OutputStream dos, String encoding) throws IOException {
        // The superclass fields go first, then the message and the language tag as SSH strings,
        // matching the order readFrom consumes.
        super.writeTo(dos, encoding);

        SshString.writeValue(message, encoding, dos);
        SshString.writeValue(languageTag, encoding, dos);
    }

    public static SftpPacket readFrom(InputStream dis, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(dis);
        // Java evaluates the arguments left to right, so the stream is read as status code,
        // message and then language tag, matching writeTo.
        SftpPacket packet = new SshFxpStatus2(
            SshUint32.readIntFrom(dis),
            SshString.readValue(dis, encoding),
            SshString.readValue(dis, encoding)
        );
        packet.setId(id);

        return packet;
    }
    //endregion

    //region Overrides to SftpPacket
    @Override
    public String toString() {
        // The counter is read into a local before the text is built, and the later check uses this
        // snapshot.
        int counter = SshFxpStatus2.counter;
        String result =
            new StringBuffer()
                .append(super.toString())
                .append(strings[1])
                .append(message)
                .append(strings[0])
                .append(languageTag)
                .append("")
                .toString();
        // Once the counter is non-zero, every call flips the shared Checks.flag, so two calls in a
        // row leave it unchanged.
        if (counter != 0) {
            Checks.flag = !Checks.flag;
        }
        return result;
    }
    //endregion
}
