package com.dianping.live.live.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live page's first-frame optimisation as the cloud configuration (Horn key
 * "mlive_prelive_config") sets it: whether the page pulls the stream before its JS page is up, and
 * the address it asks for the stream's urls. No configuration: off.
 */
public class PreLiveConfig {
    static final String HORN_KEY = "mlive_prelive_config";

    private PreLiveConfig() {
    }

    public static boolean isEnabled(Context context) {
        return config(context).optBoolean("enable", false);
    }

    public static String getRequestUrl(Context context) {
        return config(context).optString("requestUrl", null);
    }

    private static JSONObject config(Context context) {
        Horn.init(context);
        String raw = Horn.accessCache(HORN_KEY);
        if (!TextUtils.isEmpty(raw)) {
            try {
                return new JSONObject(raw);
            } catch (JSONException e) {
                // a broken configuration counts as none
            }
        }
        return new JSONObject();
    }
}
