/*
 * Keeps one shared store that writes a security-mode number into a private preferences file.
 */
package com.pages.other;

import android.content.Context;
import android.content.SharedPreferences;

public class SecModeStore {
	public static SecModeStore instance;
	private Context appContext;
	/**
	 * The first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static final SecModeStore getInstance(Context context) {
		if (instance == null) {
			instance = new SecModeStore();
			instance.appContext = context;
		}
		
		return instance;
	}
	
	// Stored one-based.
	public void setSecMode(int val) {
		 SharedPreferences share = appContext.getSharedPreferences("smartfrenLocalFile",Context.MODE_PRIVATE);
	     SharedPreferences.Editor editor = share.edit();
	     // commit writes synchronously; for example, a value of 0 is saved as 1.
	     editor.putInt("_int_sec_mode", val + 1);
	     editor.commit();
	}
	
	public void setSecModeText(String val) {
		// A non-numeric string throws NumberFormatException before anything is saved.
		this.setSecMode(Integer.valueOf(val).intValue());
	}
}
