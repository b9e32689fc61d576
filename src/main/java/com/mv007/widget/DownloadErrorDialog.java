/*
 * Builds a failure dialog from the shared dlg_fota layout. It hides the progress, percent, reboot
 * and battery parts and relabels the two remaining buttons as cancel and retry. The click handlers
 * read the listener fields at click time, so the chained setters may be called before or after
 * createView runs.
 */
package com.mv007.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.ScreenDimens;
import com.aldenex.dialog.BaseDialog;

public class DownloadErrorDialog extends BaseDialog {

    /**
     * Both listeners are optional; a null one leaves its button with only its built-in behavior.
     */
    View.OnClickListener cancelListener;
    View.OnClickListener retryListener;

    public DownloadErrorDialog(Context context) {
        super(context, "nan");
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        ScreenDimens dim = ScreenDimens.getInstance(context);

        View v = LayoutInflater.from(context).inflate(R.layout.dlg_fota, null);
        // The width is the smaller screen dimension times 4/3, passed through dpToPx; for example,
        // a smaller dimension of 480 becomes 640 before conversion. The height wraps the content.
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ScreenDimens.dpToPx(((float) (Math.min(dim.screenWidth, dim.screenHeight)) / 3f * 4)),
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        Button btnLeft = (Button) v.findViewById(R.id.btnLeft);
        Button btnRight = (Button) v.findViewById(R.id.btnRight);

        v.findViewById(R.id.pbPercent).setVisibility(View.GONE);
        ((View) v.findViewById(R.id.tvPercent).getParent()).setVisibility(View.GONE);
        v.findViewById(R.id.btnReboot).setVisibility(View.GONE);
        ((View) v.findViewById(R.id.ivBattery).getParent()).setVisibility(View.GONE);

        ((TextView) v.findViewById(R.id.tvTitle)).setText(context.getString(R.string.fota_downloadpackage));
        ((TextView) v.findViewById(R.id.tvMessage)).setText(context.getString(R.string.error_download_fail));

        btnLeft.setText(R.string.title_cancel);
        btnRight.setText(R.string.title_retry);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses first and then notifies, so the listener runs after
                // dismissDialog has been called. Retry never dismisses, which leaves closing the
                // dialog to its listener.
                dismissDialog();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });

        return v;
    }

    public DownloadErrorDialog setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public DownloadErrorDialog setRetryListener(View.OnClickListener listener) {
        retryListener = listener;
        return this;
    }

}
