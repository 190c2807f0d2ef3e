/*
 * Holds the package name, version code, version name and platform of the running app. They are
 * read once from the package info on the first call to getAppLogInfo and then cached in a static
 * field for every later call.
 */
package com.calbedor.zhoushannews.model;

import android.content.pm.PackageInfo;

import com.calbedor.zhoushannews.MyApplication;
import com.calbedor.zhoushannews.utils.Util;

public class UserLogAppInfo {
	private String packageName;// 包名
	private int versionCode;// 版本号
	private String versionName; // 版本名称
	private String platform;

	private static UserLogAppInfo appInfo = null;

	public static UserLogAppInfo getAppLogInfo() {
		if (null == appInfo) {
			appInfo = new UserLogAppInfo();
			PackageInfo info = Util.getVersionInfo(MyApplication.getContext());
			appInfo.packageName = info.packageName;
			appInfo.versionCode = info.versionCode;
			appInfo.versionName = info.versionName;
			// The platform is fixed text and is not read from the device.
			appInfo.platform = "Android";
		}
		return appInfo;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getPlatform() {
		return platform;
	}

}
