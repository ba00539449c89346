/*
 * Tests fingerprint formatting and host key checking. Fingerprints come out as colon-separated
 * lowercase hex pairs, checked against fixed inputs and against ssh-keygen's own output for a real
 * key. A HostKeyFingerprintVerifier built over an SshHostKeys store accepts a key only when that
 * key's fingerprint is stored for the same address.
 */
package com.elrorio.inet.ssh.util;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class HostKeyFingerprintVerifierTest {
    /**
     * Both keys start with a four-byte length of 7 followed by that many name characters, and
     * differ only in the last three bytes.
     */
    private static final byte[] KEY = {0, 0, 0, 7, 's', 's', 'h', '-', 'r', 's', 'a'};
    private static final byte[] OTHER_KEY = {0, 0, 0, 7, 's', 's', 'h', '-', 'd', 's', 's'};

    @Test
    public void fingerprintIsColonSeparatedMd5() throws IOException {
        OpenSSHFingerprintFormatter formatter = new OpenSSHFingerprintFormatter();
        assertEquals("d4:1d:8c:d9:8f:00:b2:04:e9:80:09:98:ec:f8:42:7e", formatter.format(new byte[0]));
        assertEquals("90:01:50:98:3c:d2:4f:b0:d6:96:3f:7d:28:e1:7f:72", formatter.format("abc".getBytes("US-ASCII")));

        // host_key.pub made by ssh-keygen; host_key.md5 is what "ssh-keygen -l -E md5" printed for it
        byte[] blob = Base64.getDecoder().decode(resourceLine("host_key.pub").split(" ")[1]);
        // Field 1 of each resource's first line is used. In the key line it is the Base64 key
        // blob, decoded above. In the ssh-keygen line it is the fingerprint with an "MD5:" prefix,
        // which is stripped before comparing.
        String printed = resourceLine("host_key.md5").split(" ")[1];
        assertEquals(printed.substring("MD5:".length()), formatter.format(blob));
    }

    @Test
    public void acceptsOnlyKnownKeysOfKnownHosts() throws Exception {
        InetAddress host = InetAddress.getLoopbackAddress();
        SshHostKeys knownKeys = new SshHostKeys();
        knownKeys.addKey(host, new OpenSSHFingerprintFormatter().format(KEY));
        HostKeyFingerprintVerifier verifier = new HostKeyFingerprintVerifier(knownKeys);

        verifier.verify(host, KEY);
        assertRejected(verifier, host, OTHER_KEY);
        // The same key under another address must fail, so stored fingerprints are matched per
        // host and not across hosts.
        assertRejected(verifier, InetAddress.getByAddress(new byte[]{127, 0, 0, 2}), KEY);
    }

    private static void assertRejected(HostKeyVerifier verifier, InetAddress host, byte[] key) {
        // fail() raises an AssertionError, which the catch below does not take, so a verify that
        // returns normally fails the test.
        try {
            verifier.verify(host, key);
            fail();
        } catch (HostKeyVerifier.VerificationException expected) {
            // expected
        }
    }

    private String resourceLine(String name) throws IOException {
        // The resource is resolved relative to this class's package, and only its first line is
        // read.
        BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(name), "US-ASCII"));
        try {
            return in.readLine();
        } finally {
            in.close();
        }
    }
}
