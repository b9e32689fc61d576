/*
 * Formats, strips and validates MAC address strings; checkMacFormat expects the bare
 * twelve-character form that stripMacSeparators produces.
 */
package com.aldenex.util;

import android.text.TextUtils;

public class MacUtil {

    public static final String formatMac(String mac, String delimiter) {
        if (TextUtils.isEmpty(delimiter)) {
            delimiter = "-";
        }
        StringBuilder sb = new StringBuilder();
        int len = mac.length();
        int i = 0;
        while (i < len) {
            // Splits into pairs: "aabbccddeeff" with ":" gives "aa:bb:cc:dd:ee:ff"; an odd tail
            // such as "abc" gives "ab-c" with the default delimiter.
            int end = i + 2;
            if (end >= len) {
                sb.append(mac.substring(i, len));
            } else {
                sb.append(mac.substring(i, end) + delimiter);
            }
            i = end;
        }
        return sb.toString();
    }

    public static final String stripMacSeparators(String str) {
        return str.replace("-", "").replace(":", "");
    }

    /**
     * Returns -1 for the wrong length, 0 for all zeros, 1 for non-hex characters and 2 for a valid
     * value.
     */
    public static final int checkMacFormat(String str) {
        if (str.length() != 12) {
            return -1;
        } else if (str.equals("000000000000")) {
            return 0;
        } else if (!str.matches(hexRegex())) {
            return 1;
        }
        return 2;
    }

    public static final String hexRegex() {
    	return "^[A-Fa-f0-9]+$";
    }

}
