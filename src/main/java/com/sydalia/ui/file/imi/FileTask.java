/*
 * Carries one request for a loader thread: its type and path, the result the thread fills in, and
 * the callback posted through the handler when done.
 */
package com.sydalia.ui.file.imi;

import android.os.Handler;

public class FileTask {
    Runnable callback;
    public Object result = null;
    Handler handler;
    public int type;
    public String path;

    public FileTask(int type, String path, Handler handler) {
        this.handler = handler;
        this.type = type;
        this.path = path;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public void postCallback() {
        handler.post(callback);
    }
}
