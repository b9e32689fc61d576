/*
 * Asks for a reboot confirmation using the dlg_fota layout, with the progress bar, byte-count row,
 * battery row and right button's row hidden, so the reboot button is the only action. The confirm
 * listener is attached only in createView, so setConfirmListener must be called before the view is
 * built.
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

public class RebootConfirmDialog extends BaseDialog {

    TextView messageText;
    View.OnClickListener confirmListener;

    public RebootConfirmDialog(Context context) {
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

        messageText = (TextView) v.findViewById(R.id.tvMessage);

        v.findViewById(R.id.pbPercent).setVisibility(View.GONE);
        ((View)v.findViewById(R.id.tvReality).getParent()).setVisibility(View.GONE);
        ((View)v.findViewById(R.id.ivBattery).getParent()).setVisibility(View.GONE);
        ((View)v.findViewById(R.id.btnRight).getParent()).setVisibility(View.GONE);

        ((TextView) v.findViewById(R.id.tvTitle)).setText(context.getString(R.string.fota_dialog_reboot));
        messageText.setText(context.getString(R.string.fota_dialog_rebootmsg));

        // A null listener leaves the reboot button with no click handler. Nothing in this class
        // dismisses the dialog, so that falls to the listener.
        v.findViewById(R.id.btnReboot).setOnClickListener(confirmListener);

        return v;
    }

    public RebootConfirmDialog setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

}
