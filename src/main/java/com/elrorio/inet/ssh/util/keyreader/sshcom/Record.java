/*
 * Holds one parsed key entry: the key algorithm name, the name of the cipher protecting the key
 * data, a map of comment properties, and the key-pair bytes. The constructor copies the map and
 * the array, and getKeyPairData returns a fresh clone, so later changes to the caller's map or
 * array do not reach the record. decrypt and encrypt pass the bytes through a cipher from
 * CipherFactory and return a new Record instead of changing this one. NO_ENCRYPTION and the
 * toString fragments are XOR-decoded in the static block. The shared SSHComFormat.flowState
 * changes the outcome of isEncrypted, decrypt and toString.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Checks;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Record {

    private final String algorithm;
    private final String encryptionAlgorithm;
    /**
     * This is a raw Map, and getComment casts its values to String, so a non-String value fails
     * there with ClassCastException.
     */
    private final Map comments;
    private final byte[] keyPairData;

    /**
     * Value of encryptionAlgorithm that isEncrypted compares against, ignoring case.
     */
    public static final String NO_ENCRYPTION;

    public Record(String algorithm, String encryptionAlgorithm, Map comments, byte[] keyPairData) {
        Checks.notNull(algorithm);
        Checks.notNull(encryptionAlgorithm);
        Checks.notNull(comments);
        Checks.notNull(keyPairData);

        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        // A shallow copy: later changes to the caller's map do not reach this record, although the
        // value objects are shared.
        this.comments = new HashMap(comments);
        this.keyPairData = keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        // encrypted first holds whether the name matches NO_ENCRYPTION. With flowState 0 it is
        // inverted, so a match means the record is not encrypted.
        boolean encrypted = encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
        if (SSHComFormat.flowState == 0) {
            encrypted = !encrypted;
        }
        return encrypted;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment(String property) {
        return (String) comments.get(property);
    }

    public Iterator comments() {
        // Iterates the property names only; getComment returns the value for each name.
        return comments.keySet().iterator();
    }

    public byte[] getKeyPairData() {
        return keyPairData.clone();
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        // Only when flowState is 0 are the factories null-checked and an unencrypted record
        // returned unchanged.
        if (SSHComFormat.flowState == 0) {
            Checks.notNull(cipherFactory);
            Checks.notNull(keyFactory);

            if (!isEncrypted()) {
                return this;
            }
        }

        Record decryptedRecord;
        try {
            // doFinal processes the whole array in a single call. The result is marked
            // NO_ENCRYPTION and keeps this record's algorithm and comments.
            byte[] decryptedKeyPairData = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory)
                    .doFinal(keyPairData);
            decryptedRecord = new Record(algorithm, NO_ENCRYPTION, comments, decryptedKeyPairData);
        } catch (Exception e) {
            // Any failure in creating or running the cipher becomes a FormatException that carries
            // only the message.
            throw new FormatException(e.getMessage());
        }
        return decryptedRecord;
    }

    public Record encrypt(String algorithm, CipherFactory cipherFactory, IKeyFactory keyFactory)
            throws FormatException {
        // The parameter algorithm names the cipher for the new record, while this.algorithm, the
        // key algorithm, is carried over unchanged.
        Checks.notEmpty(algorithm);
        Checks.notNull(cipherFactory);
        Checks.notNull(keyFactory);

        Record encryptedRecord;
        try {
            // Encrypts the current bytes whether or not this record is already encrypted.
            byte[] encryptedKeyPairData = cipherFactory.createEncipher(algorithm, keyFactory)
                    .doFinal(keyPairData);
            encryptedRecord = new Record(this.algorithm, algorithm, comments, encryptedKeyPairData);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
        return encryptedRecord;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder()
                .append(algorithm);
        // texts[0] always follows the algorithm name. With flowState 0 it is followed by texts[2]
        // for an encrypted record or texts[1] otherwise; with a non-zero flowState only texts[0]
        // is appended.
        String text = texts[0];
        if (SSHComFormat.flowState == 0) {
            sb.append(text);
            if (isEncrypted()) {
                text = texts[2];
            } else {
                text = texts[1];
            }
        }
        return sb.append(text)
                .toString();
    }

    private static final String[] texts;

    static {
        // XOR-decode the constants
        char[] chars = "".toCharArray();
        // Every constant in this block uses the key cycle 77, 50, 51, 127, 2, chosen by index mod
        // 5.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        NO_ENCRYPTION = new String(chars).intern();

        // The slot order matters to toString: slot 0 always follows the name, slot 1 is used for
        // an unencrypted record and slot 2 for an encrypted one.
        String[] decodedTexts = new String[3];

        char[] chars2 = "".toCharArray();
        for (int index = 0; index < chars2.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars2[index] = (char) (chars2[index] ^ key);
        }
        decodedTexts[0] = new String(chars2).intern();

        char[] chars3 = "".toCharArray();
        for (int index = 0; index < chars3.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars3[index] = (char) (chars3[index] ^ key);
        }
        decodedTexts[1] = new String(chars3).intern();

        char[] chars4 = "".toCharArray();
        for (int index = 0; index < chars4.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars4[index] = (char) (chars4[index] ^ key);
        }
        decodedTexts[2] = new String(chars4).intern();

        texts = decodedTexts;
    }

}
