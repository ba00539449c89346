package com.elrorio.inet.ssh.util;

import com.elrorio.util.Checks;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A bean describing collection of hosts keys known to client.
 */
public class SshHostKeys implements Serializable {

    private static final String TO_STRING_PREFIX = decode("");

    // maps host address --> set of known key fingerprints
    private Map<InetAddress, Set<String>> knownKeys;

    public SshHostKeys(Map<InetAddress, Set<String>> knownKeys) {
        Checks.checkNotNull(knownKeys);

        this.knownKeys = knownKeys;
    }

    public SshHostKeys() {
        this(new HashMap());
    }

    public SshHostKeys(final SshHostKeys old) {
        this(copyOf(old.knownKeys));
    }

    // copies the map and each host's key set, so the copy changes independently
    private static Map<InetAddress, Set<String>> copyOf(Map<InetAddress, Set<String>> knownKeys) {
        Map<InetAddress, Set<String>> copy = new HashMap();
        for (Map.Entry<InetAddress, Set<String>> entry : knownKeys.entrySet()) {
            copy.put(entry.getKey(), new HashSet(entry.getValue()));
        }
        return copy;
    }

    /**
     * Adds a key to list of known keys.
     *
     * @param ia      server address
     * @param fingerprint key fingerprint.
     */
    public void addKey(InetAddress ia, String fingerprint) {
        Set keys = knownKeys.get(ia);

        if (keys == null) {
            keys = new HashSet();
            knownKeys.put(ia, keys);
        }

        keys.add(fingerprint);
    }

    /**
     * Removes single key from known keys list. The host entry is dropped once it has no keys left.
     *
     * @param ia      server address
     * @param fingerprint key fingerprint to remove
     */
    public void removeKey(InetAddress ia, String fingerprint) {
        Set keys = knownKeys.get(ia);

        if (keys == null) {
            return;
        }

        keys.remove(fingerprint);

        if (keys.isEmpty()) {
            knownKeys.remove(ia);
        }
    }

    /**
     * Removes all know keys.
     */
    public void clear() {
        knownKeys.clear();
    }

    public Iterator getHosts() {
        return knownKeys.keySet().iterator();
    }

    /**
     * Returns list of known keys fingerprints.
     *
     * @param ia IP address information bean
     * @return List of known keys fingerprints
     */
    public Iterator<String> getKeys(InetAddress ia) {
        Set fingerprints = knownKeys.get(ia);

        if (fingerprints == null) {
            fingerprints = Collections.emptySet();
        }

        return fingerprints.iterator();
    }

    /**
     * Checks whether corresponding key is known for given IP address.
     *
     * @param ia   server address
     * @param fingerprint key fingerprint
     * @return <code>true</code> if key is known;
     *         <code>false</code> otherwise.
     */
    public boolean isKnownKey(InetAddress ia, String fingerprint) {
        Set keys = knownKeys.get(ia);

        if (keys == null) {
            return false;
        }

        return keys.contains(fingerprint);
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX +
                knownKeys +
                '}';
    }

    // Strings are stored XOR-masked with a five-value rotating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 126;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 17;
                    break;
                case 3:
                    mask = 99;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
