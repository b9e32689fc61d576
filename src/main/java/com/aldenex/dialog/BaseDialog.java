package com.aldenex.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.id.parastar.mv007.R;

/**
 * Base of the app's own dialogs. The tag given to the constructor is an auto-close time such as
 * "3s"; "0s" or "nan" keeps the dialog open until it is dismissed.
 */
public abstract class BaseDialog {
	protected Context context;
	protected OutsideTouchDialog dialog;
	private final long autoCloseMillis;

	public BaseDialog(Context context, String autoTimeout) {
		this.context = context;
		long seconds = 0;
		if (autoTimeout != null && autoTimeout.endsWith("s")) {
			try {
				seconds = Long.parseLong(autoTimeout.substring(0, autoTimeout.length() - 1));
			} catch (NumberFormatException e) {
				seconds = 0;
			}
		}
		this.autoCloseMillis = seconds * 1000;
	}

	/** Builds the content view; called once, when the dialog is first shown. */
	public abstract View createView();

	/** Called after the content view is set, before the dialog shows. */
	protected void bindListeners(OutsideTouchDialog dialog) {
	}

	public void show() {
		if (dialog == null) {
			dialog = new OutsideTouchDialog(context, R.style.bubble_dialog);
			dialog.setContentView(createView());
			bindListeners(dialog);
		}
		dialog.show();
		if (autoCloseMillis > 0) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissDialog();
				}
			}, autoCloseMillis);
		}
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
