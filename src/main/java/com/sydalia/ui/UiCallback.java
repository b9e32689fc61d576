/*
 * Gives worker threads a Context, a Handler for posting, and onResult.
 */
package com.sydalia.ui;

import android.content.Context;
import android.os.Handler;

public interface UiCallback {
    Context getContext();
    Handler getHandler();
    void onResult(boolean isolated, String message);
}
