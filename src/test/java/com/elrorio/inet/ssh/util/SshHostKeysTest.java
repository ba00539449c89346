/*
 * Exercises SshHostKeys as a store of key strings per address: adding and querying per host,
 * removing keys until the host itself disappears, clearing, and a copy constructor whose result
 * changes independently of its source.
 */
package com.elrorio.inet.ssh.util;

import org.junit.Test;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SshHostKeysTest {
    private final InetAddress hostA = address(10);
    private final InetAddress hostB = address(11);

    @Test
    public void addQueryAndRemoveKeys() {
        SshHostKeys keys = new SshHostKeys();
        keys.addKey(hostA, "k1");
        keys.addKey(hostA, "k2");
        keys.addKey(hostB, "k3");

        assertTrue(keys.isKnownKey(hostA, "k1"));
        assertFalse(keys.isKnownKey(hostA, "k3"));
        // An address that was never added is simply unknown; querying it is not an error.
        assertFalse(keys.isKnownKey(address(12), "k1"));
        // Key order is not assumed, so iterators are sorted before comparison.
        assertEquals(Arrays.asList("k1", "k2"), sorted(keys.getKeys(hostA)));
        assertEquals(2, list(keys.getHosts()).size());

        keys.removeKey(hostA, "k1");
        assertFalse(keys.isKnownKey(hostA, "k1"));
        keys.removeKey(hostA, "k2");
        // the host goes with its last key
        assertEquals(Collections.singletonList(hostB), list(keys.getHosts()));
        // A host that has gone still gives an iterator, just an empty one.
        assertFalse(keys.getKeys(hostA).hasNext());
        // Removing a key that is no longer there must not throw.
        keys.removeKey(hostA, "k2");

        keys.clear();
        assertFalse(keys.getHosts().hasNext());
    }

    @Test
    public void copyIsIndependentOfItsOriginal() {
        SshHostKeys original = new SshHostKeys();
        original.addKey(hostA, "k1");
        original.addKey(hostA, "k2");
        SshHostKeys copy = new SshHostKeys(original);

        copy.addKey(hostA, "k3");
        copy.removeKey(hostA, "k1");
        original.addKey(hostA, "k4");

        // Each side sees only its own changes: k4, added to the original, is absent from the copy,
        // while k3 added and k1 removed in the copy leave the original untouched.
        assertEquals(Arrays.asList("k1", "k2", "k4"), sorted(original.getKeys(hostA)));
        assertEquals(Arrays.asList("k2", "k3"), sorted(copy.getKeys(hostA)));
    }

    private static List list(Iterator it) {
        List items = new ArrayList();
        while (it.hasNext()) {
            items.add(it.next());
        }
        return items;
    }

    private static List<String> sorted(Iterator<String> it) {
        List<String> items = list(it);
        Collections.sort(items);
        return items;
    }

    private static InetAddress address(int last) {
        try {
            // getByAddress does no name lookup and throws UnknownHostException only for an array
            // of illegal length, so the checked exception is wrapped to let the field initializers
            // call this.
            return InetAddress.getByAddress(new byte[]{(byte) 192, 0, 2, (byte) last});
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }
}
