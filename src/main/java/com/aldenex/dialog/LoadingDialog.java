/*
 * Holds the most recent waiting dialog in a static field. show() dismisses the previous dialog if
 * it is still showing, then builds a new one whose view comes from createView. dismiss() closes
 * whichever dialog the field holds.
 */
package com.aldenex.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.id.parastar.mv007.R;

/**
 * 加载对话框
 */
public class LoadingDialog extends BaseDialog {
	private static LoadingDialog instance = null;

	private LoadingDialog(Context context, String part) {
		super(context, part);
	}

	public static final LoadingDialog show(Context context) {
		if (instance != null && instance.dialog != null && instance.dialog.isShowing()) {
			instance.dismissDialog();
		}
		instance = new LoadingDialog(context, "3s");
		return instance;
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView() {
		// The layout is inflated with a null parent, so the inflater does not apply the root's
		// layout parameters; the lint warning for this is suppressed.
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dlg_waiting, null);
		contentView.setOrientation(LinearLayout.VERTICAL);
		return contentView;
	}

	public static final void dismiss() {
		// The field is never cleared, so repeated calls reach the same object again.
		if (instance != null)
			instance.dismissDialog();
	}

}
