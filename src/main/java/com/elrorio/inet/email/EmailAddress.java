/*
 * Parses an address string once, in the constructor, into an immutable address and an optional
 * display name. getDomain and toString are derived from those two fields.
 */
package com.elrorio.inet.email;

import java.io.Serializable;

/**
 * An e-mail address, given as {@code local@domain} or {@code Name <local@domain>}.
 */
public class EmailAddress implements Serializable {

    private final String email;
    private final String name;

    public EmailAddress(String address) {
        String s = address.trim();
        // The last brackets win, so for "A <x> <b@c>" the address is b@c; the input must be
        // non-null because it is trimmed first.
        int lt = s.lastIndexOf('<');
        int gt = s.lastIndexOf('>');
        if (lt >= 0 && gt > lt) {
            email = s.substring(lt + 1, gt).trim();
            String n = s.substring(0, lt).trim();
            if (n.length() >= 2 && n.startsWith("\"") && n.endsWith("\"")) {
                n = n.substring(1, n.length() - 1);
            }
            // An empty name becomes null, so toString then prints the bare address.
            name = n.length() > 0 ? n : null;
        } else {
            email = s;
            name = null;
        }
    }

    public String getEmail() {
        return email;
    }

    /** The text after the last '@' of the address, "" when there is none. */
    public String getDomain() {
        int at = email.lastIndexOf('@');
        return at >= 0 ? email.substring(at + 1) : "";
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name != null ? name + " <" + email + ">" : email;
    }
}
