package com.aldenex.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks a URL typed into the parental-control list.
 */
public class UrlChecker {

    /**
     * @return -1 when empty, 1 when not a web address (or when it holds "," or ";", which separate
     *         the entries sent to the router), 0 when valid
     */
    public static final int check(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        if (url.contains(",") || url.contains(";") || !Patterns.WEB_URL.matcher(url).matches()) {
            return 1;
        }
        return 0;
    }

}
