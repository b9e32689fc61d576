/*
 * Asks ActivityManager whether this app's process is ranked as a background process, and whether a
 * service with a given class name is running. Both methods keep no state and scan a fresh list on
 * each call.
 */
package com.mv007.check;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import com.aldenex.util.Logger;

import java.util.List;

/**
 * 得到应用 或开机启动服务的 配置情况
 */
public class AppStatus {
	/** 判断当前应用是否是运行、或者后台运行。 */
	public static boolean isAppInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> lp = am.getRunningAppProcesses();// 获取运行的进程
		for (RunningAppProcessInfo process : lp) {
			if (process.processName.equals(context.getPackageName())) {
				// Only the exact IMPORTANCE_BACKGROUND rank counts, so a process of this package
				// at any other importance gives false, as does finding no matching process.
				if (process.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) { // 后台进程？
					return true;
				}
			}
		}
		return false;
	}

	/** 判断 service 是否已经运行 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> lr = am.getRunningServices(Integer.MAX_VALUE);
		for (RunningServiceInfo service : lr) {
			String cn = service.service.getClassName();
			Logger.log("服务名对比:<"+className+">----+<"+cn+">");
			// An exact, case-sensitive match on the class name from each running service's
			// ComponentName.
			if (className.equals(cn)) {
				return true;
			}
		}
		return false;
	}
}
