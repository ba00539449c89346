/*
 * Reads an armoured key file: lines before BEGIN are skipped, leading "Name: value" lines become
 * headers, and the rest up to END is the Base64 body. The body is read as a magic int, a length
 * int, the type, the cipher and the key blob. The blob is wrapped in a Record, passed to decrypt
 * with a CipherFactory and a KeyFactory built from the passphrase, and the subclass turns the
 * result into a KeyPairSpec.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.KeyPair;
import java.util.HashMap;
import java.util.Map;

/**
 * Armoured key file: "---- BEGIN" line, "Name: value" headers, Base64 body, "---- END" line. The body holds
 * the magic number, the total length, the key type, the cipher and the (possibly encrypted) key data.
 */
public abstract class SSHComFormat implements KeyPairFormat {
    private static final int MAGIC = 0x3f6ff9eb;

    public static int flowState;

    protected abstract String getAlgorithm();

    /**
     * Subclasses turn the decrypted record into specs, and any IOException they throw becomes a
     * FormatException.
     */
    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    public KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException {
        try {
            // The whole input is decoded as US-ASCII. Without a BEGIN line, line is null and the
            // body stays empty.
            BufferedReader in = new BufferedReader(new StringReader(new String(data, "US-ASCII")));
            String line = in.readLine();
            while (line != null && !line.startsWith("---- BEGIN ")) {
                line = in.readLine();
            }
            Map headers = new HashMap();
            StringBuilder body = new StringBuilder();
            for (line = in.readLine(); line != null && !line.startsWith("---- END "); line = in.readLine()) {
                int colon = line.indexOf(':');
                // A line with a colon after its first character counts as a header only while no
                // body line has been seen. After that, such a line joins the body.
                if (body.length() == 0 && colon > 0) {
                    headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                } else {
                    body.append(line.trim());
                }
            }
            DataReader reader = new DataReader(new ByteArrayInputStream(
                    new Base64().decode(body.toString().toCharArray())));
            int magic = reader.readInt();
            // The exception message is the magic value that was read, in hex.
            if (magic != MAGIC) {
                throw new FormatException(Integer.toHexString(magic));
            }
            // The total length is read but not checked.
            reader.readInt();
            String type = reader.readString();
            String cipher = reader.readString();
            Record record = new Record(type, cipher, headers, reader.readStringAsByteArray());
            record = record.decrypt(new CipherFactory(), new KeyFactory(passphrase));
            return restoreKeyPair(record).toKeyPair();
        } catch (FormatException e) {
            throw e;
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }
}
