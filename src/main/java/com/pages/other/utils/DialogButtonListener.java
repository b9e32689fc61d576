package com.pages.other.utils;

/**
 * Button callbacks of the dialogs in this package: MessageDialog and PortForwardDialog call
 * onConfirm and onCancel, UpgradeProgressDialog calls onCancel, onPause and onContinue.
 */
public interface DialogButtonListener {
	void onConfirm(BaseDialog dialog);

	void onCancel(BaseDialog dialog);

	default void onPause(BaseDialog dialog) {
	}

	default void onContinue(BaseDialog dialog) {
	}
}
