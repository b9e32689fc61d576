/*
 * Base for dialogs that build their own Dialog in initView and forward cancel and dismiss calls to
 * it.
 */
package com.pages.other.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框基类
 *
 */
public abstract class BaseDialog {
	protected Context context=null;
	protected Dialog dialog=null;
	protected BaseDialog self;
	protected boolean cancelable;

	public BaseDialog(Context context) {
		this(context, true);
	}

	public BaseDialog(Context context, boolean cancelable) {
		this.context = context;
		this.cancelable = cancelable;
		this.self = this;
		// Called inside the constructor after context and cancelable are set, so subclass field
		// initializers run later and would overwrite what initView assigns.
		initView();
	}

	/**
	 * 根据需要进行定制
	 */
	protected abstract void initView();
	public abstract void setButtonClickListener(DialogButtonListener listener);

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * 根据需要进行重写
	 */
	public void setMessage(String msg) {
	}
}
