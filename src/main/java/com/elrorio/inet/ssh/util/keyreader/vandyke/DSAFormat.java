/*
 * Builds DSA key specs from a Record: after the key name, the public blob gives p, q, g and y, and
 * the first mpint of the private blob is x.
 */
package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * DSA key: public blob as RFC 4253 section 6.6 (name, p, q, g, y), private blob starting with x.
 */
public class DSAFormat extends VanDykeFormat {

    protected String getAlgorithm() {
        return "DSA";
    }

    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        InputStream publicKey = new ByteArrayInputStream(record.getPublicKey());
        // Reads and discards the key type name, so the stream stands at p.
        SshString.readValue(publicKey);
        BigInteger p = SshMpint.readBigIntegerFrom(publicKey);
        BigInteger q = SshMpint.readBigIntegerFrom(publicKey);
        BigInteger g = SshMpint.readBigIntegerFrom(publicKey);
        BigInteger y = SshMpint.readBigIntegerFrom(publicKey);
        BigInteger x = SshMpint.readBigIntegerFrom(new ByteArrayInputStream(record.getPrivateKey()));
        // Both specs share p, q and g. DSAPublicKeySpec takes y first and DSAPrivateKeySpec takes
        // x first.
        return new KeyPairSpec(getAlgorithm(), new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
    }
}
