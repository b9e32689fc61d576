/*
 * Shows install progress in the dlg_fota layout, keeping only the percent text and progress bar.
 * It hides the byte-count text, reboot button, left button's row and battery row, so the dialog
 * offers no button. updateProgress writes to widgets that createView stores, so it must be called
 * after createView.
 */
package com.mv007.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.ScreenDimens;
import com.aldenex.dialog.BaseDialog;

public class InstallProgressDialog extends BaseDialog {

    TextView percentText;
    ProgressBar progressBar;

    public InstallProgressDialog(Context context) {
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
        progressBar = (ProgressBar) v.findViewById(R.id.pbPercent);

        v.findViewById(R.id.tvReality).setVisibility(View.GONE);
        v.findViewById(R.id.btnReboot).setVisibility(View.GONE);
        ((View)v.findViewById(R.id.btnLeft).getParent()).setVisibility(View.GONE);
        ((View)v.findViewById(R.id.ivBattery).getParent()).setVisibility(View.GONE);

        ((TextView) v.findViewById(R.id.tvTitle)).setText(context.getString(R.string.fota_installpackage));
        ((TextView) v.findViewById(R.id.tvMessage)).setText(context.getString(R.string.install_str));

        // Cleared to empty text and a zero bar until the first update arrives.
        percentText.setText("");
        progressBar.setProgress(0);

        return v;
    }

    /**
     * The label always shows the input followed by a percent sign, even when the input is not a
     * number. For example, "42" makes the label read 42% and sets the bar to 42.
     */
    public void updateProgress(String percent) {
        percentText.setText(percent + "%");
        // a non-numeric percent resets the bar to zero
        int SwiftProgress = 0;
        try {
            SwiftProgress = Integer.valueOf(percent);
        }catch (NumberFormatException mE){
            mE.printStackTrace();
        }
        progressBar.setProgress(SwiftProgress);
    }



}
