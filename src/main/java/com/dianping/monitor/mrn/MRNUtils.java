/*
 * Supplies the device and build strings used as MRN common tags, turning null inputs into empty
 * strings where it checks for them.
 */
package com.dianping.monitor.mrn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.meituan.android.paladin.b;

class MRNUtils {

	static {
		b.a("d0e69fc05910d65fed81d5544d7a071d");
	}

	static String obtainAppVersion(Context context) {
		if (context == null) {
			return "";
		}
		String appVersion = "";
		// Any lookup failure leaves the empty string, though versionName itself may still be null.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			appVersion = info.versionName;
		} catch (Exception e) {
			// ignore
		}
		return appVersion;
	}

	static String obtainSysVersion() {
		return Build.VERSION.RELEASE;
	}

	static String obtainModel() {
		return Build.MODEL;
	}

	static String obtainPlatform() {
		return "android";
	}

	static String transformNullString(String str) {
		return str == null ? "" : str;
	}

}
