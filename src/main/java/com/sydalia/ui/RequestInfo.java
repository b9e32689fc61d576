/*
 * Pairs an Android Context, null by default, with a text value.
 */
package com.sydalia.ui;

import android.content.Context;

public class RequestInfo {
    public Context context = null;
    public String text;
}
