/*
 * Callbacks for a transfer to show progress and a title, and to poll whether it should stop.
 */
package com.sydalia.ui.file.download;

import android.content.Context;

public interface TransferListener {
    void updateProgress(int progress , String info);

    void setTitleText(String fileName);

    void setProgress(int progress);

    Context getContext();
    boolean isStopped();
}
