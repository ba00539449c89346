/*
 * Accumulates the characters after ESC. startNew begins a sequence and append takes each following
 * character until isComplete turns true. getCanonicalForm then gives the command key and
 * getParameters gives the numbers.
 */
package com.elrorio.inet.terminal;

/**
 * Collects an escape sequence after ESC (ECMA-48 5.4). After '[' parameter bytes 0x30-0x3F and
 * intermediate bytes 0x20-0x2F are collected until a final byte; otherwise intermediates are collected
 * until any other character, which ends the sequence.
 */
class ControlSequence {

    private final StringBuilder parameters = new StringBuilder();
    private final StringBuilder intermediates = new StringBuilder();
    /**
     * True from startNew until the final character arrives or the sequence is reset.
     */
    private boolean inProgress;
    private boolean complete;
    /**
     * Set by the first appended character, so '[' starts a control sequence only directly after
     * ESC.
     */
    private boolean started;
    private boolean csi;
    /**
     * Meaningful only while complete is true; clear leaves it stale.
     */
    private char finalChar;

    /** Starts a sequence (ESC received), dropping any partial one. */
    void startNew() {
        clear();
        inProgress = true;
    }

    /** Abandons the sequence. */
    void reset() {
        clear();
    }

    boolean inProgress() {
        return inProgress;
    }

    void append(char c) {
        if (!started && c == '[') {
            started = true;
            csi = true;
            return;
        }
        started = true;
        // Parameter bytes count only in a control sequence. After a plain ESC, a character such as
        // '7' is the final byte.
        if (csi && c >= 0x30 && c <= 0x3f) {
            parameters.append(c);
        } else if (c >= 0x20 && c <= 0x2f) {
            intermediates.append(c);
        } else {
            // For example, ESC [ 1 ; 2 H collects the parameters "1;2" and ends on 'H', while ESC
            // ( B collects '(' and ends on 'B'.
            finalChar = c;
            complete = true;
            inProgress = false;
        }
    }

    boolean isComplete() {
        return complete;
    }

    /** ESC, '[' for a control sequence, the intermediates and the final byte. */
    String getCanonicalForm() {
        StringBuilder form = new StringBuilder("\u001b");
        if (csi) {
            form.append('[');
        }
        form.append(intermediates);
        if (complete) {
            form.append(finalChar);
        }
        return form.toString();
    }

    /** The numeric parameters (an empty one is 0), or null if there are none. */
    int[] getParameters() {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < parameters.length(); i++) {
            char c = parameters.charAt(i);
            // Private markers are dropped, so "?25" gives [25].
            if (c != '<' && c != '=' && c != '>' && c != '?') {
                digits.append(c);
            }
        }
        if (digits.length() == 0) {
            return null;
        }
        // The -1 limit keeps empty fields, so ";5" gives [0, 5] and "5;" gives [5, 0]. Non-digits
        // inside a field are skipped, and values beyond int range wrap around.
        String[] fields = digits.toString().split(";", -1);
        int[] values = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            for (int j = 0; j < fields[i].length(); j++) {
                char c = fields[i].charAt(j);
                if (c >= '0' && c <= '9') {
                    values[i] = values[i] * 10 + (c - '0');
                }
            }
        }
        return values;
    }

    private void clear() {
        parameters.setLength(0);
        intermediates.setLength(0);
        inProgress = false;
        complete = false;
        started = false;
        csi = false;
    }
}
