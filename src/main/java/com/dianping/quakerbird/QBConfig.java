/*
 * Holds app and device facts read once from a Context and hands them to the JavaScript side
 * through encode. The getFunctionNames and getFunctions methods shown both return empty arrays.
 * getInstance caches the first instance built with a non-null context, and that constructor also
 * stores the application context in appContext. QBService.init later writes appId, debug and
 * unionId onto that cached object, and encode reports them.
 */
package com.dianping.quakerbird;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dianping.jscore.JavaScriptInterface;
import com.dianping.jscore.model.Encoding;
import com.dianping.jscore.model.JSONBuilder;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class QBConfig implements Encoding {
	static {
		b.a("7c27affda961bb0a811cf19bcd162328");
	}

	private static QBConfig instance = null;
	public static Context appContext;

	public String unionId;
	public String qbVersion;// QB版本号
	public int appId = -1;
	public boolean debug;
	// OS平台
	public String platform;
	// 这里这个字段就使用Android Build的ID串,不一定就是系统版本
	private String osBuild = Build.ID;
	// sacle
	private float density = 1;
	// 设备型号
	private String deviceModel = Build.MODEL;
	private String deviceBrand = Build.BRAND;
	// app版本
	public String versionName;
	public String packageName;

	/**
	 * With a null context, the fields keep their initial values: density 1, appId -1, the
	 * Build-derived strings, and null for platform, packageName, versionName and qbVersion.
	 */
	private QBConfig(Context context) {
		if (context == null) {
			return;
		}
		QBConfig.appContext = context.getApplicationContext();
		Resources resources = context.getResources();
		if (resources != null && resources.getDisplayMetrics() != null) {
			DisplayMetrics dm = resources.getDisplayMetrics();
			this.density = dm.density;
		}

		platform = "Android";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageName = pi.packageName;
			versionName = pi.versionName;
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none. The resulting exception is caught,
			// which leaves qbVersion null while packageName and versionName are already set.
			qbVersion = appInfo.metaData.getString("QB_VERSION");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject encode() {
		return new JSONBuilder()
				.put("scale", density)
				.put("platform", platform)
				.put("osVersion", osBuild)
				.put("qbVersion", qbVersion)
				.put("deviceModel", deviceModel)
				.put("deviceBrand", deviceBrand)
				.put("appName", packageName)
				.put("appVersion", versionName)
				.put("isDebug", debug)
				.put("appId", appId)
				.toJSONObject();
	}

	/**
	 * A null context with nothing cached returns a new config on every call, and none of them is
	 * stored. A later call with a real context still builds and caches the shared instance.
	 */
	public static QBConfig getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		if (context == null) {
			return new QBConfig(null);
		}
		instance = new QBConfig(context);
		return instance;
	}

	@Override
	public String[] getFunctionNames() {
		return new String[0];
	}

	@Override
	public JavaScriptInterface[] getFunctions() {
		return new JavaScriptInterface[0];
	}
}
