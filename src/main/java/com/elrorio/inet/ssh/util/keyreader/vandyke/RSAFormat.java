/*
 * Builds RSA key specs from a Record: after the key name, the public blob holds e then n, and the
 * first mpint of the private blob is d.
 */
package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA key: public blob as RFC 4253 section 6.6 (name, e, n), private blob starting with d.
 */
public class RSAFormat extends VanDykeFormat {

    protected String getAlgorithm() {
        return "RSA";
    }

    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        InputStream publicKey = new ByteArrayInputStream(record.getPublicKey());
        SshString.readValue(publicKey);
        BigInteger e = SshMpint.readBigIntegerFrom(publicKey);
        BigInteger n = SshMpint.readBigIntegerFrom(publicKey);
        BigInteger d = SshMpint.readBigIntegerFrom(new ByteArrayInputStream(record.getPrivateKey()));
        // Only n and d go into the private spec, so the private key carries no CRT values and the
        // rest of the private blob is not read.
        return new KeyPairSpec(getAlgorithm(), new RSAPublicKeySpec(n, e), new RSAPrivateKeySpec(n, d));
    }
}
