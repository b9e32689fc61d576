/*
 * Shows download progress in the dlg_fota layout, keeping the percent text, byte-count text,
 * progress bar and both bottom buttons while hiding the reboot button and battery row. createView
 * stores the widgets in fields, and updateProgress and setButtonState write to those fields, so
 * both must be called only after createView. The listener and visibility setters keep their value
 * in a field and also apply it to the button if it already exists, so they work before or after
 * the view is built.
 */
package com.mv007.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.ScreenDimens;
import com.aldenex.dialog.BaseDialog;

import java.util.Locale;

public class FotaDownloadDialog extends BaseDialog {

    TextView percentText;
    TextView realityText;
    ProgressBar progressBar;
    Button leftButton;
    Button rightButton;
    View.OnClickListener leftListener;
    View.OnClickListener rightListener;

    /**
     * Read by createView, so hiding the button before the view exists still takes effect once it
     * is built.
     */
    boolean rightButtonVisible = true;

    public FotaDownloadDialog(Context context) {
        super(context, "nan");
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        ScreenDimens dim = ScreenDimens.getInstance(context);

        View v = LayoutInflater.from(context).inflate(R.layout.dlg_fota, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ScreenDimens.dpToPx(((float) (Math.min(dim.screenWidth, dim.screenHeight)) / 3f * 4)),
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        percentText = (TextView) v.findViewById(R.id.tvPercent);
        realityText = (TextView) v.findViewById(R.id.tvReality);
        progressBar = (ProgressBar) v.findViewById(R.id.pbPercent);

        v.findViewById(R.id.btnReboot).setVisibility(View.GONE);
        ((View)v.findViewById(R.id.ivBattery).getParent()).setVisibility(View.GONE);

        ((TextView) v.findViewById(R.id.tvTitle)).setText(context.getString(R.string.fota_downloadpackage));
        ((TextView) v.findViewById(R.id.tvMessage)).setText(context.getString(R.string.download_str));

        // Starts empty and at zero, so nothing shows until the first updateProgress call.
        realityText.setText("");
        percentText.setText("");
        progressBar.setProgress(0);

        leftButton = (Button) v.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(leftListener);
        rightButton = (Button) v.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(rightListener);
        if (!rightButtonVisible) rightButton.setVisibility(View.GONE);

        return v;
    }

    public FotaDownloadDialog setLeftListener(View.OnClickListener listener) {
        this.leftListener = listener;
        if (leftButton != null) {
            leftButton.setOnClickListener(leftListener);
        }
        return this;
    }

    public FotaDownloadDialog setRightListener(View.OnClickListener listener) {
        this.rightListener = listener;
        if (rightButton != null) {
            rightButton.setOnClickListener(rightListener);
        }
        return this;
    }

    public void setRightButtonVisible(boolean visible) {
        this.rightButtonVisible = visible;
        if (rightButton != null) {
            if (visible) {
                rightButton.setVisibility(View.VISIBLE);
            }
            else {
                rightButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expects "downloaded,total" as two integers. Empty input and any other number of parts are
     * ignored, and a non-integer part makes Integer.valueOf throw NumberFormatException, which is
     * not caught here. For "524288,1048576" the percent is 50 and the sizes read 0.5 MB/1.0 MB:
     * each byte count is divided by 1024 twice, truncated to two decimals by the int cast, then
     * formatted to one.
     */
    public void updateProgress(String str) {
        if (TextUtils.isEmpty(str)) return;
        String[] parts = str.split(",");
        if (parts.length == 2) {
            int download = Integer.valueOf(parts[0]);
            int total = Integer.valueOf(parts[1]);
            int percent = (int) ((float) download * 1f / (float) total * 100);
            percentText.setText(percent + "%");
            progressBar.setProgress(percent);
            realityText.setText(String.format(Locale.ENGLISH, "%.1f MB/%.1f MB",
                    ((float) ((int) ((float) download * 1f / 1024 / 1024 * 100))) / 100,
                    ((float) ((int) ((float) total * 1f / 1024 / 1024 * 100))) / 100
                    ));
        }
    }

    /**
     * State 1 labels the right button pause and state 2 labels it continue; any other value leaves
     * the label unchanged.
     */
    public void setButtonState(int state) {
        switch (state) {
            case 1:
                rightButton.setText(R.string.title_pause);
                break;
            case 2:
                rightButton.setText(R.string.title_continue);
                break;
        }
    }

}
