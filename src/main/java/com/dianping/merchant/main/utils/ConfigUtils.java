/*
 * Reads a JSON configuration string stored in preferences under CONFIG_KEY, parses it on first use
 * and keeps the parsed object in a static field for later calls. The two interval getters read the
 * "refreshtime" object from that config, treat its values as seconds, and return milliseconds or a
 * fixed fallback. updateConfig only drops the cached object, so the next getConfigObj call reads
 * and parses preferences again.
 */
package com.dianping.merchant.main.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.utils.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtils {
	public static final String CONFIG_KEY = "dp_config";
	public static final String SOUND_SETTING_STATUS_KEY = "sound_setting_status";
	private static final int REDDOT_REFRESH_INTERVAL = 120000;
	private static final int DASHBOARD_REFRESH_INTERVAL = 60000;
	private static final int REFRESH_THRESHOLD = 20000;
	private static JSONObject configObj = null;
	
	public static void updateConfig() {
		configObj = null;
	}

	/**
	 * 获得dp_config中的配置对象
	 * @param context
	 * @return
	 */
	public static JSONObject getConfigObj(Context context) {
		// A missing or empty string returns null without caching anything, so each call re-reads
		// preferences until a value is stored.
		if (configObj == null) {
			String configStr = PreferencesUtils.getString(context, CONFIG_KEY, null);
			if (TextUtils.isEmpty(configStr)) {
				return null;
			}
			try {
				configObj = new JSONObject(configStr);
			} catch (JSONException e) {
				e.printStackTrace();
				// The unparsable string is overwritten with an empty one, so later calls stop at
				// the isEmpty check instead of failing to parse again.
				PreferencesUtils.putString(context, CONFIG_KEY, "");
				return null;
			}
		}
		return configObj;
	}

	public static int getReddotRefreshInterval(Context context) {
		try {
			JSONObject configObj = getConfigObj(context);
			if (configObj != null) {
				// A missing "refreshtime" object throws JSONException and ends at the fallback; a
				// missing "reddot" gives 0 from optInt, which fails the threshold check.
				int interval = configObj.getJSONObject("refreshtime").optInt("reddot");
				// Seconds become milliseconds and must exceed REFRESH_THRESHOLD: 30 gives 30000
				// and is returned, while 20 gives 20000 and falls back to 120000.
				if ((interval * 1000) > REFRESH_THRESHOLD) {
					return interval * 1000;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return REDDOT_REFRESH_INTERVAL;
	}

	public static int getDashboadrRefreshInterval(Context context) {
		try {
			JSONObject configObj = getConfigObj(context);
			if (configObj != null) {
				int interval = configObj.getJSONObject("refreshtime").optInt("dashboard");
				// Same rule as the reddot interval: "dashboard" 25 gives 25000, and 0 or 20 falls
				// back to 60000.
				if ((interval * 1000) > REFRESH_THRESHOLD) {
					return interval * 1000;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return DASHBOARD_REFRESH_INTERVAL;
	}
}
