// The product's licence check (consulted by MimeMessage() and Http()). No licence is installed,
// so it refuses: isValid() is always false. There is no key and no way to pass it.
package com.elrorio.util;

public class Validator {

    /**
     * getMessage and getError both return this one text, so callers reading either getter see
     * identical wording.
     */
    private static final String NO_LICENCE = "No licence is installed.";

    public Validator() {
    }

    public boolean isValid() {
        return false;
    }

    public String getMessage() {
        return NO_LICENCE;
    }

    public String getError() {
        return NO_LICENCE;
    }
}
