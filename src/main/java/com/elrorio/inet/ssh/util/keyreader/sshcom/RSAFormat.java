/*
 * Restores an RSA key pair from a record's key-pair data. The data wraps one length-prefixed block
 * whose mpints are read as e, d and n. These give a public spec from n and e and a private spec
 * from n and d, under the class's algorithm name. The name is XOR-decoded once in the static
 * block. When Checks.flowFlag is set, the shared SSHComFormat.flowState is raised by one after the
 * specs are built, which changes the flowState checks in DataReader, KeyFactory and Record.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Checks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends SSHComFormat {

    private static final String algorithm;

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        int flowState = SSHComFormat.flowState;
        DataReader dataReader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        // Only the mpints inside the outer string are parsed; any bytes after that string are not
        // read.
        DataReader restoredDataReader = new DataReader(new ByteArrayInputStream(dataReader.readStringAsByteArray()));
        BigInteger e = restoredDataReader.readMpint();
        BigInteger d = restoredDataReader.readMpint();
        BigInteger n = restoredDataReader.readMpint();

        KeyPairSpec keyPairSpec = new KeyPairSpec(
                algorithm,
                new RSAPublicKeySpec(n, e),
                new RSAPrivateKeySpec(n, d));
        if (Checks.flowFlag) {
            // The increment starts from the value captured at entry, so the store overwrites any
            // change made to the shared field in the meantime.
            flowState++;
            SSHComFormat.flowState = flowState;
        }
        return keyPairSpec;
    }

    static {
        // XOR-decode the constant
        char[] chars = "".toCharArray();
        // Each char is XORed with 116, 76, 102, 122 or 43, chosen by its index mod 5.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        algorithm = new String(chars).intern();
    }
}
