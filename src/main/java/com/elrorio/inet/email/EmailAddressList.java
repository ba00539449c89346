/*
 * Splits a string on commas into EmailAddress objects, in input order.
 */
package com.elrorio.inet.email;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A comma-separated list of e-mail addresses.
 */
public class EmailAddressList {

    private final Vector<EmailAddress> addresses = new Vector<EmailAddress>();

    public EmailAddressList(String list) {
        String[] parts = list.split(",");
        for (int i = 0; i < parts.length; i++) {
            // Blank parts are skipped, so "a@b,,c@d" gives two addresses.
            if (parts[i].trim().length() > 0) {
                addresses.add(new EmailAddress(parts[i]));
            }
        }
    }

    public Enumeration getEmailAddresses() {
        // The enumeration walks the internal Vector directly.
        return addresses.elements();
    }
}
