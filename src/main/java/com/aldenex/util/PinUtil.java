/*
 * Validates PIN and PUK codes, returning 0 when valid, 1 for non-digits, and negative codes for
 * length errors.
 */
package com.aldenex.util;

public class PinUtil {

    public static final int checkPin(String str) {
        if (str.length() < 3) {
            return -2;
        }
        if (str.length() > 8) {
            return -1;
        }
        if (!str.matches(digitsRegex())) {
            return 1;
        }
        return 0;
    }

    /**
     * Under 8 characters gives -2 and over 8 gives -1, so only exactly eight digits pass.
     */
    public static final int checkPuk(String str) {
        if (str.length() < 8) {
            return -2;
        } else if (str.length() != 8) {
            return -1;
        } else if (!str.matches(digitsRegex())) {
            return 1;
        }
        return 0;
    }

    public static final String digitsRegex() {
        return "^[0-9]+$";
    }

}
