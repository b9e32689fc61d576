/*
 * The loader builds its whole view in code inside initView(), and creates the dialog there too.
 * setup(), showLoading() and close() all use that dialog field, so they work only after initView()
 * has run. The text is always the fixed please_wait string.
 */
package com.pages.other.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id.parastar.mv007.R;

/**
 * The "please wait" dialog behind DialogUtil.showLoader and dismissAll: a spinner with a short
 * text. setup() applies the cancelable flag, showLoading() shows it, close() takes it down.
 */
public class LoaderDialog extends BaseDialog {

	public LoaderDialog(Context context, boolean cancelable) {
		super(context, cancelable);
	}

	@Override
	protected void initView() {
		ScreenDimens s = ScreenDimens.getInstance(context);
		LinearLayout l0 = new LinearLayout(context);
		l0.setOrientation(LinearLayout.HORIZONTAL);
		l0.setGravity(Gravity.CENTER_VERTICAL);
		l0.setBackgroundColor(Color.WHITE);
		l0.setPadding(s.size20dp, s.size20dp, s.size20dp, s.size20dp);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		// The spinner is a fixed 35dp square. A 15dp left margin separates it from the text.
		l0.addView(progressBar, new LinearLayout.LayoutParams(s.size35dp, s.size35dp));

		TextView messageView = new TextView(context);
		messageView.setTextSize(14);
		messageView.setTextColor(Color.BLACK);
		messageView.setText(R.string.please_wait);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = s.size15dp;
		l0.addView(messageView, lp);

		dialog = new Dialog(context, R.style.Dialog);
		dialog.addContentView(l0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * A touch outside never cancels the loader. The back key cancels it only when the constructor
	 * was given cancelable true.
	 */
	public void setup() {
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
	}

	public void showLoading() {
		dialog.show();
	}

	/**
	 * The isShowing check makes close() do nothing on a loader that was never shown.
	 */
	public void close() {
		if (dialog.isShowing()) {
			dismiss();
		}
	}

	/**
	 * The loader has no buttons, so any listener passed here is ignored.
	 */
	@Override
	public void setButtonClickListener(DialogButtonListener listener) {
	}
}
