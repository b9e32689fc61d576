/*
 * Shows a title, a message and a single button from dlg_message. The chained setters store the
 * text and button setup, and createView applies them, so the setters must be called before the
 * view is built. The button and a touch outside the dialog both go to the same optional listener.
 */
package com.mv007.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.ScreenDimens;
import com.aldenex.dialog.BaseDialog;
import com.aldenex.dialog.OutsideTouchDialog;

public class MessageDialog extends BaseDialog {

    TextView titleText;
    TextView messageText;
    Button okButton;

    View.OnClickListener okListener = null;
    String message=null;
    String title=null;
    String okButtonText = null;

    public MessageDialog(Context context) {
        this(context, "0s");
    }

    public MessageDialog(Context context, String inOut) {
        super(context, inOut);
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        ScreenDimens dim = ScreenDimens.getInstance(context);

        View v = LayoutInflater.from(context).inflate(R.layout.dlg_message, null);

        okButton = (Button) v.findViewById(R.id.btnOk);
        titleText = (TextView) v.findViewById(R.id.tvTitle);
        messageText = (TextView) v.findViewById(R.id.tvMessage);

        // Without a title, the title view is hidden and the message's top margin is set to
        // size10dp in its place.
        if (title == null) {
            titleText.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageText.getLayoutParams();
            params.topMargin = dim.size10dp;
            messageText.setLayoutParams(params);
        }
        else {
            titleText.setText(title);
        }
        messageText.setText(message);

        if (okButtonText != null) {
            okButton.setText(okButtonText);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, the button does not dismiss the dialog itself; the
                // listener must do that. Without a listener, the button only dismisses.
                if (okListener != null) {
                    okListener.onClick(v);
                }
                else {
                    dismissDialog();
                }
            }
        });

        return v;
    }

    @Override
    protected void bindListeners(OutsideTouchDialog dialog) {

        dialog.setOnOutsideTouchedListener(new OutsideTouchDialog.OnOutsideTouchListener() {
            @Override
            public void onOutsideTouched() {
                if (okListener != null) {
                    // The listener receives a null view here, so it must not rely on its argument.
                    // With no listener set, outside touches do nothing in this method.
                    okListener.onClick(null);
                }
            }
        });
    }

    public MessageDialog setButton(int str, View.OnClickListener listener) {
        // A resource id of 0 keeps the layout's own button text while still replacing the
        // listener.
        if (str != 0) {
            this.okButtonText = context.getString(str);
        }
        this.okListener = listener;
        return this;
    }

    public MessageDialog setMessage(String msg) {
        message = msg;
        return this;
    }

    public MessageDialog setMessage(int res) {
        message = context.getString(res);
        return this;
    }

    public MessageDialog setTitle(int res) {
        title = context.getString(res);
        return this;
    }

}
