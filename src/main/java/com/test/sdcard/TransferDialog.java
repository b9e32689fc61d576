/*
 * Shows a transfer dialog with a message, a progress bar, a percent text, a done/total size text
 * and one button. Each setter stores its value in a field and, once createView has inflated the
 * layout, also writes it to the views, so setters work before or after the dialog is shown.
 * setProgress updates the display during the transfer. setFailed or setSuccess end it by hiding
 * the progress area and making the button a plain dismiss, but both do nothing until the view
 * exists.
 */
package com.test.sdcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id.parastar.mv007.R;
import com.pages.other.utils.ScreenDimens;
import com.aldenex.dialog.BaseDialog;
import com.aldenex.dialog.OutsideTouchDialog;

import java.util.Locale;

public class TransferDialog extends BaseDialog {

    Button okButton;
    TextView messageView;
    ProgressBar progressBar;
    TextView percentView;
    TextView realityView;
    /**
     * Read by the button and by outside touches; when null, the button dismisses the dialog and an
     * outside touch does nothing.
     */
    android.view.View.OnClickListener clickListener = null;
    String message = null;
    String reality = null;
    String percent = null;
    String okText = null;
    int progress = 0;

    public TransferDialog(Context context, String dialogName) {
        super(context, dialogName);
    }

    public TransferDialog(Context context) {
        this(context, "nan");
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        ScreenDimens.getInstance(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_wifi_disk_download_upload, null);
        okButton = view.findViewById(R.id.btnOk);
        messageView = view.findViewById(R.id.tvMessage);
        progressBar = view.findViewById(R.id.pbPercent);
        percentView = view.findViewById(R.id.tvPercent);
        realityView = view.findViewById(R.id.tvReality);

        // Applies values set before inflation; text fields never set are null, which TextView
        // shows as empty.
        messageView.setText(message);
        percentView.setText(percent);
        realityView.setText(reality);
        progressBar.setProgress(progress);
        if (okText != null) {
            okButton.setText(okText);
        }
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                } else {
                    dismissDialog();
                }
            }
        });
        return view;
    }

    @Override
    protected void bindListeners(OutsideTouchDialog dialog) {
        dialog.setOnOutsideTouchedListener(new OutsideTouchDialog.OnOutsideTouchListener() {
            @Override
            public void onOutsideTouched() {
                if (clickListener != null) {
                    // An outside touch passes a null view, so a listener must not rely on its view
                    // argument.
                    clickListener.onClick(null);
                }
            }
        });
    }

    private TransferDialog setOkButton(String text, final android.view.View.OnClickListener listener) {
        this.okText = text;
        clickListener = listener;
        if (okButton != null) {
            okButton.setText(text);
            // The listener is captured here rather than read from the field, so the button keeps
            // it until a later setOkButton, setFailed or setSuccess replaces the button's
            // listener.
            okButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(view);
                    } else {
                        dismissDialog();
                    }
                }
            });
        }
        return this;
    }

    public TransferDialog setOkButton(android.view.View.OnClickListener listener) {
        // The only public form always labels the button with the cancel string.
        return setOkButton(context.getString(R.string.title_cancel), listener);
    }

    public TransferDialog setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }

    public TransferDialog setProgress(long current, long total) {
        // A zero total would divide by zero, so the dialog shows 0% with an empty size text and
        // makes the progress bar's container visible.
        if (total == 0) {
            progress = 0;
            percent = progress+"%";
            reality = "";
            if (progressBar != null) {
                View v = (View) progressBar.getParent();
                v.setVisibility(View.VISIBLE);
            }
        } else {
            float num = current*1.0f/total*100f;
            // Truncates after a 0.1 nudge against float error; for example, 2 of 3 bytes gives
            // 66.67, then 66.77, and shows 66%.
            progress = (int) (num+0.1f);
            percent = progress + "%";
            reality = formatSize(current)+"/"+formatSize(total);
        }
        // Before createView runs the views are null. Values are then only stored in fields
        // and applied when the view is inflated.
        if (percentView != null) {
            View v = (View) percentView.getParent();
            v.setVisibility(View.VISIBLE);
            percentView.setText(percent);
            realityView.setText(reality);
            progressBar.setProgress(progress);
        }
        return this;
    }

    public void setFailed(int type) {
        // Returns without effect before inflation, and the failure is not stored for later.
        if (percentView == null) return;
        View v = (View)percentView.getParent();
        v.setVisibility(View.GONE);
        // Type 0 shows the download failure text; any other value shows the upload failure text.
        if (type == 0) {
            messageView.setText(R.string.page_wifi_disk_download_fail);
        } else {
            messageView.setText(R.string.page_wifi_disk_upload_fail);
        }
        okButton.setText(context.getString(R.string.title_cancel));
        // Replaces the caller's button listener, but the outside-touch handler still calls
        // clickListener.
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
    }

    public void setSuccess(String message) {
        if (percentView == null) return;
        // Hides the progress bar's parent, where setFailed hides the percent text's parent.
        View v = (View) progressBar.getParent();
        v.setVisibility(View.GONE);
        messageView.setText(message);
        okButton.setText(context.getString(R.string.title_ok));
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
    }

    private static String formatSize(long size) {
        float kb = size*1.0f/1024;
        String result;
        // Each larger unit replaces the result only while its value stays above 1, and up to
        // exactly 1 KB stays in bytes: 1024 gives "1024B", while 1536 gives 1.5 KB and so "1.5KB".
        if (kb > 1) {
            result = String.format(Locale.ENGLISH, "%s%s", formatNumber(kb), "KB");
            float mb = kb/1024;
            if (mb > 1) {
                result = String.format(Locale.ENGLISH, "%s%s", formatNumber(mb), "MB");
                float gb = mb/1024;
                if (gb > 1) {
                    result = String.format(Locale.ENGLISH, "%s%s", formatNumber(gb), "GB");
                }
            }
        } else {
            result = size+"B";
        }
        return result;
    }

    private static String formatNumber(float num) {
        String str = String.format(Locale.ENGLISH, "%.2f", num);
        // Trims trailing zeros from the two-decimal form: "2.00" becomes "2", "1.50" becomes
        // "1.5", and "1.25" stays.
        if (str.endsWith(".00")) {
            str = str.substring(0, str.indexOf("."));
        } else if (str.endsWith("0")) {
            str = str.substring(0, str.lastIndexOf("0"));
        }
        return str;
    }
}
