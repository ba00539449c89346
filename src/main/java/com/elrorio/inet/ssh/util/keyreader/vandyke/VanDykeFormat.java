/*
 * Turns a marker-delimited text key file into a KeyPair. The bytes are split into the lines
 * between a begin line and an end line, and the leading header lines go into a field map. The
 * remaining lines are joined and Base64-decoded into a binary record. Subclasses supply the
 * algorithm name and turn the parsed Record into a KeyPairSpec. restoreKeyPair(byte[], String)
 * drives these steps, refuses encrypted records and wraps I/O and security errors in
 * FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Checks;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VanDykeFormat implements KeyPairFormat {

    /**
     * Malformed input fails inside parseRecord, which runs before the try, so it surfaces as the
     * IllegalArgumentException raised there and not as a FormatException.
     */
    public KeyPair restoreKeyPair(byte[] keyData, String passphrase) throws FormatException {
        Checks.checkNotNull(keyData);
        Checks.checkNotNull(passphrase);
        Record record = parseRecord(keyData);
        try {
            // An encrypted record is refused before any key material is decoded.
            if (record.isEncrypted()) {
                throw new FormatException(messages[2]);
            }
            return restoreKeyPair(record).toKeyPair();
        } catch (IOException e) {
            // Both checked exception types are turned into FormatException carrying only the
            // message, without the cause.
            throw new FormatException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.getMessage());
        }
    }

    /**
     * Implemented for each key algorithm to build a KeyPairSpec from the decoded record; an
     * IOException thrown here becomes a FormatException in the caller.
     */
    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    /**
     * Stored as the algorithm of every Record this format parses.
     */
    protected abstract String getAlgorithm();

    private Record parseRecord(byte[] data) {
        Checks.checkNotNull(data);
        try {
            // The bytes are turned into text using the class's charset name, and readLines then
            // strips the begin and end lines.
            String[] lines = readLines(new String(data, charsetName));
            Map fields = new HashMap();
            // i is the index of the first non-header line; every line from there to the end
            // belongs to the Base64 body.
            int i = parseFields(lines, fields);
            StringBuffer encoded = new StringBuffer();
            for (int i2 = i; i2 < lines.length; i2++) {
                encoded.append(lines[i2]);
            }
            // The decoded body is read in a fixed order, because each read advances the stream: a
            // leading int that is skipped, the public key bytes, the comment, the private key
            // bytes and the checksum.
            DataReader reader = new DataReader(new ByteArrayInputStream(base64.decode(encoded.toString().toCharArray())));
            reader.readInt();
            byte[] publicKey = reader.readStringAsByteArray();
            String comment = reader.readString();
            byte[] privateKey = reader.readStringAsByteArray();
            byte[] checksum = reader.readStringAsByteArray();
            return new Record(getAlgorithm(), comment, fields, publicKey, privateKey, checksum);
        } catch (Exception e) {
            throw new IllegalArgumentException(messages[0]);
        }
    }

    private String[] readLines(String text) throws IOException {
        BufferedReader in = new BufferedReader(new StringReader(text));
        String line = in.readLine();
        Checks.checkArgument(line != null && line.startsWith(beginMarker), messages[1]);
        List<String> lines = new ArrayList<>();
        line = in.readLine();
        while (line != null) {
            lines.add(line);
            line = in.readLine();
        }
        // The last line is taken as the end line and removed, so the returned array holds only the
        // lines between the two markers.
        String end = lines.remove(lines.size() - 1);
        Checks.checkArgument(end.startsWith(endMarker), messages[0]);
        return lines.toArray(new String[lines.size()]);
    }

    // Reads header fields up to the first line without a separator; returns the index of that line.
    private int parseFields(String[] lines, Map fields) {
        int i = 0;
        // A negative separator position ends the header block, and the same position is used to
        // split the key from the value.
        int position = lines[0].indexOf(EMPTY);
        while (i < lines.length) {
            if (position < 0) {
                break;
            }
            // The key is the trimmed text before the separator. The value is the trimmed text
            // after it, or empty when the separator is the line's last character.
            fields.put(lines[i].substring(0, position).trim(), position < lines[i].length() - 1 ? lines[i].substring(position + 1).trim() : "");
            i++;
            position = lines[i].indexOf(EMPTY);
        }
        return i;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Two instances are equal exactly when they share the same concrete class, because an
        // instance holds no state besides its Base64 helper.
        return getClass().equals(obj.getClass());
    }

    private static final String EMPTY = "";

    /**
     * Base64 decoder for this instance, used only by parseRecord.
     */
    private final Base64 base64 = new Base64();
    private static final String endMarker;
    private static final String beginMarker;
    private static final String charsetName;
    private static final String[] messages;

    static {
        // Each constant is built by XORing its characters with a fixed five-value key, cycled by
        // index modulo 5; every constant below repeats the same loop.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ new int[]{9, 63, 10, 53, 19}[i % 5]);
        }
        endMarker = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ new int[]{9, 63, 10, 53, 19}[i % 5]);
        }
        beginMarker = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ new int[]{9, 63, 10, 53, 19}[i % 5]);
        }
        charsetName = new String(chars).intern();
        // messages[0] is used for malformed data, [1] for a missing begin line and [2] for an
        // encrypted record.
        String[] texts = new String[3];
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ new int[]{9, 63, 10, 53, 19}[i % 5]);
        }
        texts[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ new int[]{9, 63, 10, 53, 19}[i % 5]);
        }
        texts[1] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ new int[]{9, 63, 10, 53, 19}[i % 5]);
        }
        texts[2] = new String(chars).intern();
        messages = texts;
    }

    public static boolean verbose;

}
