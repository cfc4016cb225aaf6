/*
 * Reads the versionCode of the installed copy of this app from PackageManager.
 */
package com.example.doupo.Tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本检查工具
 *
 */
public class CheckVersion {

	/**
	 * 获取本地安装的版本号(versionCode)，取不到时返回0
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
