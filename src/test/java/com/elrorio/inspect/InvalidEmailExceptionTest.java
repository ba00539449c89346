/*
 * Checks how InvalidEmailException builds its message from the error code. Address codes give the
 * bare address, domain codes give the part after '@', and IO_ERROR gives an empty message. The
 * message-and-cause constructors pass the message and cause through unchanged, trim the email and
 * default the code to IO_ERROR.
 */
package com.elrorio.inspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import org.junit.Test;

public class InvalidEmailExceptionTest {

    /**
     * The quoted display name and angle brackets let the tests check that both are removed before
     * the address or domain is taken.
     */
    private static final String ADDRESS = "\"Jane Roe\" <jane.roe@mail.example.org>";

    @Test
    public void errorCodesReportAddressOrDomain() {
        int[] addressCodes = {InvalidEmailException.INVALID_SYNTAX_ERROR, InvalidEmailException.INVALID_USER_ERROR};
        for (int code : addressCodes) {
            InvalidEmailException e = new InvalidEmailException(ADDRESS, code);
            assertEquals("jane.roe@mail.example.org", e.getMessage());
            assertEquals(code, e.getErrorCode());
        }
        int[] domainCodes = {InvalidEmailException.DENIED_DOMAIN_ERROR, InvalidEmailException.INVALID_DOMAIN_ERROR,
                InvalidEmailException.INVALID_MX_ERROR};
        for (int code : domainCodes) {
            assertEquals("mail.example.org", new InvalidEmailException(ADDRESS, code).getMessage());
        }
        InvalidEmailException io = new InvalidEmailException(ADDRESS, InvalidEmailException.IO_ERROR);
        assertEquals("", io.getMessage());
        // The stored email keeps the display name and brackets but loses the double quotes.
        assertEquals("Jane Roe <jane.roe@mail.example.org>", io.getEmail());
        assertNull(io.getException());
        // an address without '@' still builds, with an empty domain
        assertEquals("", new InvalidEmailException("nobody", InvalidEmailException.INVALID_MX_ERROR).getMessage());
    }

    @Test
    public void messageAndCausePassThrough() {
        IOException cause = new IOException("refused");
        InvalidEmailException e = new InvalidEmailException("lookup failed", " bob@example.net ", cause);
        assertEquals("lookup failed", e.getMessage());
        assertSame(cause, e.getException());
        assertEquals("bob@example.net", e.getEmail());
        assertEquals(InvalidEmailException.IO_ERROR, e.getErrorCode());
        // The two-argument constructor also uses its first argument as the message.
        assertEquals("lookup failed", new InvalidEmailException("lookup failed", "bob@example.net").getMessage());
    }
}
