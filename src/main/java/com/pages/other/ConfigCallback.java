/*
 * Single listener method taking eight integer codes and two strings in one call.
 */
package com.pages.other;

public interface ConfigCallback {
	void onConfigChanged(int code1, int code2, int code3, int code4, int code5, int code6, int code7, int code8, String msg1, String msg2);
}
