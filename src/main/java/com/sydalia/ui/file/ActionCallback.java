/*
 * Declares a single no-argument callback used to signal that an action has finished.
 */
package com.sydalia.ui.file;

public interface ActionCallback {
	void onFinished();
}
