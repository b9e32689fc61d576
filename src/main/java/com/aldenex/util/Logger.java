package com.aldenex.util;

import android.util.Log;

/**
 * The app's log helper: each level writes one line under the tag "mv007".
 */
public class Logger {
	private static final String TAG = "mv007";

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void trace(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void verbose(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
