/*
 * Wraps one boolean key in the app's default shared preferences and reads it afresh on every call
 * instead of caching it.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Boolean flag kept in the default shared preferences; true until reset.
 */
public class PreferenceFlag{
	String key;
	Context context;
	
	public PreferenceFlag(Context c, String key){
		this.context = c;
		this.key = key;
	}
	
	public void reset(){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor localEditor = sharedPreferences.edit();
		// Writes false under the key, and commit writes synchronously, so a later isEnabled call
		// sees the change.
		localEditor.putBoolean(key, false);
		localEditor.commit();
	}
	
	public boolean isEnabled(){
		return loadFlag();
	}
	
	public boolean loadFlag(){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(key, true);
	}
}
