/*
 * Holds one shared progress dialog and one shared loader dialog in static fields, plus a cancelled
 * flag, so any screen can show, query or close them without keeping its own references. Creation
 * methods do nothing while an instance already exists. dismissAll closes both and clears the
 * fields, so the next show call builds a fresh dialog.
 */
package com.sydalia.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.PopupWindow;

import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogButtonListener;
import com.pages.other.utils.LoaderDialog;
import com.pages.other.utils.MessageDialog;

public class DialogUtil {
    /**
     * Polled by callers to learn whether the user cancelled; set by the progress dialog's cancel
     * listener and reset to false on creation and in dismissAll.
     */
    public static boolean cancelled = false;

    static ProgressDialog progressDialog;
    private static LoaderDialog loader;

    /**
     * new Handler() binds to the calling thread's Looper, so call this from a thread that has one;
     * seconds becomes milliseconds, e.g. 3 gives a 3000 ms delay.
     */
    public static void dismissAfterDelay(int seconds, final PopupWindow pw) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pw.dismiss();
            }
        }, seconds * 1000);
    }

    /**
     * Returns the dialog already held if there is one; with a null context and no dialog it
     * returns null. Horizontal style with max 100 lets callers set progress as a percentage.
     */
    public static ProgressDialog obtainProgressDialog(Context context) {
        if (context != null && progressDialog == null) {
            cancelled = false;
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("");
            progressDialog.setMax(100);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                }
            });
        }
        return progressDialog;
    }

    /**
     * Builds the same dialog as obtainProgressDialog without returning it, so a later
     * obtainProgressDialog call hands back this instance.
     */
    public static void initProgressDialog(Context context, String title,
                                          String message) {
        if (progressDialog == null) {
            cancelled = false;
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("");
            progressDialog.setMax(100);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                }
            });
        }
    }

    public static LoaderDialog getLoader() {
        return loader;
    }

    /**
     * Only one loader exists at a time; while one is held, a further call returns without showing
     * anything.
     */
    public static void showLoader(Context context, String message) {
        if (loader != null) {
            return;
        }
        loader = new LoaderDialog(context, false);
        loader.setup();
        loader.showLoading();
    }

    public static void showCancelableLoader(Context context, String title, String message) {
        if (loader != null) {
            return;
        }
        cancelled = true;
        loader = new LoaderDialog(context, false);
        loader.setup();
        loader.showLoading();
    }

    /**
     * Clears both slots so the next obtain or show call creates a new dialog; each branch resets
     * cancelled.
     */
    public static void dismissAll() {
        if (loader != null) {
            loader.close();
            loader = null;
            cancelled = false;
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            cancelled = false;
        }
    }

    public static void showMessageDialog(Context context, String message) {
        MessageDialog dialog = new MessageDialog(
                context);
        dialog.setMessage2(message);
        // Confirm closes the dialog; cancel leaves it open.
        dialog.setButtonClickListener(new DialogButtonListener() {

            @Override
            public void onCancel(BaseDialog paramBaseDialog) {

            }

            private void onSecondButtonClick(BaseDialog paramBaseDialog) {

            }

            @Override
            public void onConfirm(BaseDialog paramBaseDialog) {
                paramBaseDialog.dismiss();
            }
        });
        dialog.show();
    }

}
