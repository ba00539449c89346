/*
 * Derives symmetric keys from a passphrase stored as bytes in a fixed charset. createKey fills a
 * buffer sized by paddedLength in 16-byte blocks. Each block is the digest of the passphrase
 * followed by all blocks already produced, and the first length bytes are then wrapped as a
 * SecretKeySpec. createIv returns a zero-filled array of the requested length. The digest name,
 * charset and error message are XOR-decoded in the static block, and the shared
 * SSHComFormat.flowState, read once per call, changes both the block loop and the padding.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Checks;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    /**
     * Number of bytes taken from each digest round. If the digest output were shorter, arraycopy
     * would throw and createKey would report a RuntimeException.
     */
    private static final int blockSize = 16;

    private static final String digestAlgorithm;
    private static final String charset;
    private static final String errorMessage;

    /**
     * Held as encoded bytes so that each digest round can feed it in directly; getPassphrase
     * decodes it back with the same charset.
     */
    private final byte[] passphrase;

    public KeyFactory(String passphrase) {
        Checks.notNull(passphrase);
        try {
            this.passphrase = passphrase.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // The checked exception is rethrown unchecked, keeping only its message.
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(passphrase, charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public Key createKey(String algorithm, int length) {
        int flowState = SSHComFormat.flowState;
        Key key;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);
            // Sized so the loop always writes whole blocks. For example, length 24 with flowState
            // 0 pads to 32, which takes two rounds, at i = 0 and i = 16.
            byte[] digest = new byte[paddedLength(length)];
            for (int i = 0; i <= digest.length - blockSize; i += blockSize) {
                messageDigest.update(passphrase);
                // Round i hashes the passphrase plus digest[0..i), the bytes written by earlier
                // rounds. So the second block is the hash of the passphrase followed by the first
                // block.
                messageDigest.update(digest, 0, i);
                System.arraycopy(
                        messageDigest.digest(), 0,
                        digest, i,
                        blockSize);

                // With a non-zero flowState, only the first block is filled before the loop ends.
                if (flowState != 0) {
                    break;
                }
            }

            // Only the first length bytes become the key, and any padding bytes after them are
            // dropped. If the length is negative or larger than the buffer, SecretKeySpec throws,
            // and the catch below turns that into a RuntimeException.
            key = new SecretKeySpec(digest, 0, length, algorithm);
        } catch (Exception e) {
            // Every failure, including an unknown digest name, is reported only by its message.
            throw new RuntimeException(e.getMessage());
        }

        return key;
    }

    public byte[] createIv(int length) {
        // The IV content is always zero; only the length is checked, against a lower bound of 0,
        // with errorMessage.
        Checks.notLessThan(length, 0L, errorMessage);
        return new byte[length];
    }

    /**
     * With flowState 0, this raises the length to at least one block and rounds it up to a
     * multiple of 16: 5 gives 16, 16 gives 16 and 17 gives 32. With a non-zero flowState it
     * returns length mod 16 instead.
     */
    private int paddedLength(int length) {
        int flowState = SSHComFormat.flowState;
        int tmpLength = length;
        if (flowState == 0) {
            tmpLength = length > blockSize ? length : blockSize;
        }
        int remainder = tmpLength % blockSize;
        if (flowState != 0) {
            return remainder;
        }
        return remainder == 0 ?
                tmpLength
                : tmpLength + (blockSize - remainder);
    }

    static {
        // XOR-decode the constants
        char[] chars = "".toCharArray();
        // All three constants share the key cycle 68, 49, 52, 10, 55, chosen by position mod 5.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        errorMessage = new String(chars).intern();

        char[] chars2 = "".toCharArray();
        for (int index = 0; index < chars2.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars2[index] = (char) (chars2[index] ^ key);
        }
        digestAlgorithm = new String(chars2).intern();

        char[] chars3 = "".toCharArray();
        for (int index = 0; index < chars3.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars3[index] = (char) (chars3[index] ^ key);
        }
        charset = new String(chars3).intern();
    }
}
