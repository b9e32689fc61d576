/*
 * Callbacks a download uses to report progress, status codes, completion and the current file
 * name, and to poll for cancellation.
 */
package com.sydalia.ui.file.download;

import android.content.Context;

public interface DownloadListener {
    void showProgress(int progress, String str);
    void onStatus(int status);
    void onFinished(int status, int numbers);
    void setFileName(String str);
    boolean isCancelled();
    Context getContext();
}
