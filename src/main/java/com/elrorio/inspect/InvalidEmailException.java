/*
 * Describes why an email address was rejected, holding the address, a numeric error category and
 * optionally a wrapped exception. Callers give either their own message, with or without a cause,
 * or only an error code. With only a code, getMessage builds the text from the stored address and
 * a table of fragments that unmask produces once when the class loads.
 */
package com.elrorio.inspect;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.util.ExceptionWrapper;

public class InvalidEmailException extends Exception implements ExceptionWrapper {
    /// I/O error
    public static final int IO_ERROR = 0;

    /// Syntax error
    public static final int INVALID_SYNTAX_ERROR = 100;

    /// Denied domain error
    public static final int DENIED_DOMAIN_ERROR = 200;

    /// Invalid domain error
    public static final int INVALID_DOMAIN_ERROR = 300;

    /// Invalid domain (no valid MX records) error
    public static final int INVALID_MX_ERROR = 400;

    /// Invalid username (no such user) error
    public static final int INVALID_USER_ERROR = 500;

    /**
     * Entries are indexed by position, not by error code: getMessage pairs each code with one or
     * two entries, and entry 7 is the fallback for codes that have no case.
     */
    private static final String[] messages = {
            /* 0*/ unmask(""),
            /* 1*/ unmask(""),
            /* 2*/ unmask(""),
            /* 3*/ unmask(""),
            /* 4*/ unmask(""),
            /* 5*/ unmask(""),
            /* 6*/ unmask(""),
            /* 7*/ unmask("")
    };

    private EmailAddress email;
    /**
     * Only the code-taking constructor changes this value, so both message-taking constructors
     * leave it as IO_ERROR.
     */
    private int errorCode = IO_ERROR;
    /**
     * The cause is kept here and not passed to super, so Throwable's own getCause stays null;
     * callers read it through getException.
     */
    private Exception cause;

    public InvalidEmailException(String message, String email) {
        super(message);
        this.email = new EmailAddress(email);
    }

    public InvalidEmailException(String message, String email, Exception cause) {
        this(message, email);
        this.cause = cause;
    }

    public InvalidEmailException(String email, int errorCode) {
        this.email = new EmailAddress(email);
        this.errorCode = errorCode;
    }

    public String getEmail() {
        return email.toString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * A caller-supplied message wins, so whenever a cause or a super message exists, the super
     * message is returned unchanged. Otherwise INVALID_DOMAIN_ERROR, for example, yields fragment
     * 4 followed by the domain, while IO_ERROR or any unlisted code gives fragment 7.
     */
    public String getMessage() {
        String message = messages[7];
        if (cause == null && super.getMessage() == null) {
            switch (errorCode) {
                case INVALID_SYNTAX_ERROR:
                    message = messages[2] + email.getEmail() + messages[6];
                    break;
                case DENIED_DOMAIN_ERROR:
                    message = messages[1] + email.getDomain();
                    break;
                case INVALID_DOMAIN_ERROR:
                    message = messages[4] + email.getDomain();
                    break;
                case INVALID_MX_ERROR:
                    message = messages[5] + email.getDomain();
                    break;
                case INVALID_USER_ERROR:
                    message = messages[0] + email.getEmail() + messages[3];
                    break;
            }
        } else {
            return super.getMessage();
        }
        return message;
    }

    public Exception getException() {
        return cause;
    }

    // XORs each character with a repeating five-value key
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // XOR with the same key undoes itself, so passing the result back through this method
        // restores the input.
        return new String(chars).intern();
    }
}
