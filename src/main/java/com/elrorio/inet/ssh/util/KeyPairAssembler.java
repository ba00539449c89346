package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.RSAFormat;
import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The main entry point class for utilizing key pair facilities. Note that by default this class contains several key
 * format descriptors.
 */
public class KeyPairAssembler {

    private static final int BUFFER_SIZE = 128;
    private static final String ENCODING = decode("");
    private static final String DUPLICATE_FORMAT_MESSAGE = decode("");
    private static final String RESTORE_FAILED_MESSAGE = decode("");

    private final List formats = new ArrayList();

    public KeyPairAssembler() {
        addFormat(new RSAFormat());
        addFormat(new DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.DSAFormat());
    }

    /**
     * Verifies that the specified key format descriptor is on the list of registered formats.
     *
     * @param format the key format descriptor to verify
     * @return Returns true if the specified key format descriptor is on the list of registered formats.
     */
    public boolean containsFormat(KeyPairFormat format) {
        Checks.checkNotNull(format);

        return formats.contains(format);
    }

    /**
     * Adds the specified key format descriptor to the end of formats list. Formats are tried in the order they are
     * added.
     *
     * @param format the key format descriptor to add
     */
    public void addFormat(KeyPairFormat format) {
        Checks.checkArgument(!containsFormat(format), DUPLICATE_FORMAT_MESSAGE);

        formats.add(format);
    }

    /**
     * Removes the specified key format descriptor from the formats list.
     *
     * @param format the key format descriptor to remove
     */
    public void removeFormat(KeyPairFormat format) {
        formats.remove(format);
    }

    /**
     * Restores a key pair from the byte array containing encoded key data using given passphrase.
     *
     * @param bytes      the byte array containing encoded key pair data
     * @param passphrase the passphrase protecting the key pair represented by the encoded data
     * @return Returns a key pair from the byte array containing encoded key data using given passphrase.
     * @throws FormatException if none of the registered formats could extract given bytes
     */
    public KeyPair restoreKeyPair(final byte[] bytes, final String passphrase) throws FormatException {
        Checks.checkNotNull(bytes);
        Checks.checkNotNull(passphrase);

        KeyPairFormat format;
        for (Iterator it = formats.iterator(); it.hasNext(); ) {
            format = (KeyPairFormat) it.next();
            try {
                return format.restoreKeyPair(bytes, passphrase);
            } catch (Exception e) {
                // it's ok, continue iterating through formats
            }
        }

        throw new FormatException(RESTORE_FAILED_MESSAGE);
    }

    /**
     * Restores a key pair from the input stream containing encoded key data using given passphrase.
     *
     * @param in         the input stream containing encoded key pair data
     * @param passphrase the passphrase protecting the key pair represented by the encoded data
     * @return Returns a key pair from the input stream containing encoded key data using given passphrase.
     * @throws FormatException if none of the registered formats could extract given bytes
     * @throws IOException if the first byte cannot be read for any reason other than the end of the file, if the input
     *          stream has been closed, or if some other I/O error occurs
     */
    public KeyPair restoreKeyPair(final InputStream in, final String passphrase) throws FormatException, IOException {
        Checks.checkNotNull(in);
        Checks.checkNotNull(passphrase);

        ByteArrayOutputStream boa = new ByteArrayOutputStream();
        byte[] buff = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buff)) != -1) {
            boa.write(buff, 0, read);
        }

        return restoreKeyPair(boa.toByteArray(), passphrase);
    }

    /**
     * Restores a key pair from the file containing encoded key data using given passphrase.
     *
     * @param file       the file containing encoded key pair data
     * @param passphrase the passphrase protecting the key pair represented by the encoded data
     * @return Restores a key pair from the file containing encoded key data using given passphrase.
     * @throws FormatException if none of the registered formats could extract given bytes
     * @throws IOException if the first byte cannot be read for any reason other than the end of the file,
     *          if the input stream of source key file has been closed, or if some other I/O error occurs
     */
    public KeyPair restoreKeyPair(final File file, final String passphrase) throws FormatException, IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return restoreKeyPair(in, passphrase);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Restores a key pair from the string containing encoded key data using given passphrase.
     *
     * @param keydata    the string containing encoded key pair data
     * @param passphrase the passphrase protecting the key pair represented by the encoded data
     * @return Returns a key pair from a string containing encoded key data using given passphrase.
     * @throws FormatException if none of the registered formats could extract given bytes or the encoding is not
     *          supported
     */
    public KeyPair restoreKeyPair(final String keydata, final String passphrase) throws FormatException {
        try {
            return restoreKeyPair(keydata.getBytes(ENCODING), passphrase);
        } catch (UnsupportedEncodingException e) {
            throw new FormatException(e.getMessage());
        } catch (FormatException e) {
            throw e;
        }
    }

    // Strings are stored XOR-masked with a five-value rotating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 42;
                    break;
                case 1:
                    mask = 85;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 112;
                    break;
                default:
                    mask = 61;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
