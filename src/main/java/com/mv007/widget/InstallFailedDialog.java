/*
 * Shows an install-failure message in the dlg_fota layout. The progress bar, byte-count row,
 * battery row and the right button's row are hidden, leaving the reboot button as the only action.
 */
package com.mv007.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.ScreenDimens;
import com.aldenex.dialog.BaseDialog;

public class InstallFailedDialog extends BaseDialog {

    View.OnClickListener rebootListener;

    public InstallFailedDialog(Context context) {
        super(context, "nan");
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        ScreenDimens dim = ScreenDimens.getInstance(context);

        View v = LayoutInflater.from(context).inflate(R.layout.dlg_fota, null);
        // Sized like the other dlg_fota dialogs: the smaller screen dimension times 4/3, passed
        // through dpToPx.
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ScreenDimens.dpToPx(((float) (Math.min(dim.screenWidth, dim.screenHeight)) / 3f * 4)),
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        v.findViewById(R.id.pbPercent).setVisibility(View.GONE);
        ((View) v.findViewById(R.id.tvReality).getParent()).setVisibility(View.GONE);
        ((View)v.findViewById(R.id.ivBattery).getParent()).setVisibility(View.GONE);
        ((View)v.findViewById(R.id.btnRight).getParent()).setVisibility(View.GONE);

        ((TextView) v.findViewById(R.id.tvTitle)).setText(context.getString(R.string.fota_installpackage));
        ((TextView) v.findViewById(R.id.tvMessage)).setText(context.getString(R.string.error_install_fail));

        // The listener is read only here, so setRebootListener must be called before createView
        // runs; a later call does not reach the built view.
        v.findViewById(R.id.btnReboot).setOnClickListener(rebootListener);

        return v;
    }

    public InstallFailedDialog setRebootListener(View.OnClickListener listener) {
        rebootListener = listener;
        return this;
    }

}
