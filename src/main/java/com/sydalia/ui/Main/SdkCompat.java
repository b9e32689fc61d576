/*
 * Stores in a static flag whether the device runs below API level 16; the flag stays false until
 * detectLegacy runs.
 */
package com.sydalia.ui.Main;

import android.os.Build;

public class SdkCompat {
    static boolean legacy;
    public static void detectLegacy() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN) {
        	legacy = true;
        }else{
        	legacy = false;
        }
    }
}
