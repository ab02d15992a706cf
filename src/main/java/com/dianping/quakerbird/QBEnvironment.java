/*
 * Collects device and app facts for the script runtime and exposes them as JSON through encode,
 * with no callable functions. A single instance is built lazily from the first non-null Context
 * and cached. A null Context before that yields a fresh blank instance that is not cached.
 * Construction also stores the application context in the static globalContext field, which
 * QBUtils.isDebuggable reads.
 */
package com.dianping.quakerbird;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.dianping.jscore.JavaScriptInterface;
import com.dianping.jscore.model.Encoding;
import com.dianping.jscore.model.JSONBuilder;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class QBEnvironment implements Encoding {

	/**
	 * Stays 1.0 when no display metrics are available.
	 */
	private float scale = 1.0f;
	public String platform = null;
	public String qbVersion = null;
	/**
	 * Holds Build.ID, the build identifier, not the release number.
	 */
	private String osVersion = Build.ID;
	private String deviceModel = Build.MODEL;
	private String deviceBrand = Build.BRAND;
	public String appName = null;
	public String appVersion = null;
	/**
	 * Not set by this class; public so that callers can fill them in.
	 */
	public boolean isDebug = false;
	public int appID = -1;
	public String unionId = null;
	
	public static Context globalContext = null;
	
	private static QBEnvironment instance = null;

	static {
		b.a("7c27affda961bb0a811cf19bcd162328");
	}
	
	private QBEnvironment(Context ctx) {
		if(ctx == null) {
			// blank environment without context data
			return;
		}
		globalContext = ctx.getApplicationContext();
		// compute scale
		Resources res = ctx.getResources();
		if(res != null && res.getDisplayMetrics() != null) {
			scale = res.getDisplayMetrics().density;
		}
		
		PackageInfo info;
		platform = "Android";

		// appName and appVersion are assigned before the meta-data lookup. A missing QB_VERSION
		// meta-data block therefore leaves only qbVersion null.
		try {
			info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			appName = info.packageName;
			appVersion = info.versionName;
			qbVersion = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("QB_VERSION");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject encode() {
		// unionId is not included in the JSON, and appID is emitted under the key "appId".
		return new JSONBuilder().put("scale", scale).put("platform", platform)
				.put("osVersion", osVersion).put("qbVersion", qbVersion)
				.put("deviceModel", deviceModel).put("deviceBrand", deviceBrand)
				.put("appName", appName).put("appVersion", appVersion)
				.put("isDebug", isDebug).put("appId", appID)
				.toJSONObject();
	}

	@Override
	public JavaScriptInterface[] getFunctions() {
		return new JavaScriptInterface[]{};
	}

	@Override
	public String[] getFunctionNames() {
		return new String[]{};
	}
	
	/**
	 * Once an instance exists, ctx is ignored. Because a null ctx is not cached, a later call with
	 * a real Context still builds the full instance.
	 */
	public static QBEnvironment getQBEnvironment(Context ctx) {
		if(instance != null) return instance;
		if(ctx == null) return new QBEnvironment(null);
		instance = new QBEnvironment(ctx);
		return instance;
	}
}
