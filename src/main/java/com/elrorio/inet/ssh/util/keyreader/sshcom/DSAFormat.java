/*
 * Restores a DSA key pair from a record's key-pair data. The data wraps one length-prefixed byte
 * string, which is parsed as six mpints; the last five are p, g, q, y and x. These values build a
 * public and a private key spec under the class's algorithm name. The name is built once in the
 * static block by an XOR over a five-value key cycle. The shared SSHComFormat.flowState, read once
 * on entry, decides whether Checks.flowFlag is flipped before the result is returned.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Checks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends SSHComFormat {

    private static final String algorithm;

    static {
        // XOR-decode the constant
        char[] chars = "".toCharArray();
        // Each char is XORed with the key chosen by its index mod 5; for example, index 7 gives 2
        // and so uses 122.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        algorithm = new String(chars).intern();
    }

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        int flowState = SSHComFormat.flowState;
        DataReader dataReader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        // The outer reader only unwraps the leading 4-byte length and the bytes it counts. The
        // inner reader then parses the mpints from that block alone, so bytes after it are never
        // read.
        DataReader restoredDataReader = new DataReader(new ByteArrayInputStream(dataReader.readStringAsByteArray()));
        restoredDataReader.readMpint(); // first value is not used
        BigInteger p = restoredDataReader.readMpint();
        BigInteger g = restoredDataReader.readMpint();
        // The values arrive as p, g, q, but both key specs take y or x followed by p, q, g, so the
        // arguments below are reordered to match.
        BigInteger q = restoredDataReader.readMpint();
        BigInteger y = restoredDataReader.readMpint();
        BigInteger x = restoredDataReader.readMpint();

        KeyPairSpec keyPairSpec = new KeyPairSpec(
                algorithm,
                new DSAPublicKeySpec(y, p, q, g),
                new DSAPrivateKeySpec(x, p, q, g));
        // This tests the value captured at entry, so a change to the shared field while the mpints
        // are read does not affect this decision.
        if (flowState != 0) {
            Checks.flowFlag = !Checks.flowFlag;
        }
        return keyPairSpec;
    }
}
