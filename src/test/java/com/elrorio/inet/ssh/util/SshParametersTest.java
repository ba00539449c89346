/*
 * Checks the SshParameters defaults (port 22, a 30000 ms connection timeout, a
 * HostKeyFingerprintVerifier) and that its copy constructor gives an object changed independently.
 * Also checks that timeouts must lie in 0..Integer.MAX_VALUE, and that toString leaves out the
 * passphrase.
 */
package com.elrorio.inet.ssh.util;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SshParametersTest {

    @Test
    public void copyKeepsDefaultsAndChangesIndependently() {
        SshParameters original = new SshParameters("h", "u", "p");
        // All four fields are changed on the copy only; the original must keep every one of them.
        SshParameters copy = new SshParameters(original);
        copy.setSshHostname("other");
        copy.setSshPort(2222);
        copy.setSshUsername("v");
        copy.setSshPassword("q");

        assertEquals("h", original.getSshHostname());
        assertEquals(22, original.getSshPort());
        assertEquals(30000L, original.getConnectionTimeout());
        assertEquals("u", original.getSshUsername());
        assertEquals("p", original.getSshPassword());
        assertTrue(original.getHostKeyVerifier() instanceof HostKeyFingerprintVerifier);
        // Values the copy was not told to change come over from the original.
        assertEquals(30000L, copy.getConnectionTimeout());
        assertTrue(copy.getHostKeyVerifier() instanceof HostKeyFingerprintVerifier);
    }

    @Test
    public void timeoutsOutsideTheIntRangeAreRefused() {
        SshParameters parameters = new SshParameters("h", "u", "p");
        // Both ends of the accepted range are set first, so the final asserts prove that rejected
        // calls left the stored values unchanged.
        parameters.setConnectionTimeout(Integer.MAX_VALUE);
        parameters.setReadingTimeout(0);
        // One value just below zero and one just above Integer.MAX_VALUE, computed in long so it
        // does not wrap.
        long[] refused = {-1, Integer.MAX_VALUE + 1L};
        for (long timeout : refused) {
            try {
                parameters.setConnectionTimeout(timeout);
                fail();
            } catch (IllegalArgumentException expected) {
                // expected
            }
            try {
                parameters.setReadingTimeout(timeout);
                fail();
            } catch (IllegalArgumentException expected) {
                // expected
            }
        }
        assertEquals(Integer.MAX_VALUE, parameters.getConnectionTimeout());
        assertEquals(0, parameters.getReadingTimeout());
    }

    @Test
    public void toStringHidesThePassphrase() {
        // The cast to File selects the four-argument constructor taking a key file, here given as
        // null.
        SshParameters parameters = new SshParameters("h", "u", "key phrase", (File) null);
        assertFalse(parameters.toString().contains("key phrase"));
    }
}
