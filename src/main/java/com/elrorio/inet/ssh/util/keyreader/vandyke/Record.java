/*
 * Holds the parts of a parsed key file. DSAFormat and RSAFormat read only the public and private
 * blobs, and isEncrypted inspects the header fields.
 */
package com.elrorio.inet.ssh.util.keyreader.vandyke;

import java.util.Iterator;
import java.util.Map;

/**
 * The parts of a key file: header fields, public and private key blobs and checksum.
 */
public class Record {
    private final String algorithm;
    private final String comment;
    /**
     * Raw map from header names to values. isEncrypted reads keys and values through
     * String.valueOf, so null entries compare as "null".
     */
    private final Map fields;
    private final byte[] publicKey;
    private final byte[] privateKey;
    private final byte[] checksum;

    public Record(String algorithm, String comment, Map fields, byte[] publicKey, byte[] privateKey,
                  byte[] checksum) {
        this.algorithm = algorithm;
        this.comment = comment;
        this.fields = fields;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.checksum = checksum;
    }

    /**
     * A key is encrypted when a header field says so as PEM does (RFC 1421: "Proc-Type: 4,ENCRYPTED").
     */
    public boolean isEncrypted() {
        // For example, a map holding "proc-type" -> "4,encrypted" gives true, because the name is
        // compared ignoring case and the value is upper-cased. An empty map gives false.
        for (Iterator it = fields.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry field = (Map.Entry) it.next();
            if ("Proc-Type".equalsIgnoreCase(String.valueOf(field.getKey()))
                    && String.valueOf(field.getValue()).toUpperCase().contains("ENCRYPTED")) {
                return true;
            }
        }
        return false;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }
}
