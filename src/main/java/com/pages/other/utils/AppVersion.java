/*
 * Looks up the app's version code and name once, on the first getVersionName call, and caches them
 * in a static array for every later call.
 */
package com.pages.other.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.aldenex.util.Logger;

public class AppVersion {

	/**
	 * Slot 0 is the version code as text, slot 1 the version name.
	 */
	private static String[] versionInfo;

	public static String getVersionName(Context context) {
		if (versionInfo == null) {
			versionInfo = new String[2];
			loadVersionInfo(context);
		}
		return versionInfo[1];
	}

	private static void loadVersionInfo(Context context) {
		Logger.log("///////////////");
		Logger.log("///////////////");
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionInfo[0] = String.valueOf(pInfo.versionCode);
			versionInfo[1] = pInfo.versionName;
			Logger.log("Version Information : " + versionInfo[0]);
			Logger.log("Version Information : " + versionInfo[1]);
		} catch (PackageManager.NameNotFoundException e) {
			// Both slots stay null on failure, and since the array now exists, later calls return
			// null without trying again.
			e.printStackTrace();
			Logger.log("Wrong Version Information");
		}
	}
}
