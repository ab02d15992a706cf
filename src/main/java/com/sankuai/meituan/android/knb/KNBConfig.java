package com.sankuai.meituan.android.knb;

import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.horn.Horn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The web container's switches and lists, from its remote configuration (the Horn key
 * "titans_config", a JSON object); a key it does not set keeps the caller's default.
 */
public class KNBConfig {
    public static final String HORN_KEY = "titans_config";
    /** Hosts whose pages are trusted without a check ("ready" answers them at once). */
    public static final List<String> DEFAULT_ACCESS_WHITE = Arrays.asList("dianping.com", "merchant.example",
            "shop.example");

    private static boolean first;
    private static boolean webPageOpened;

    private static JSONObject config() {
        String raw = Horn.accessCache(HORN_KEY);
        if (!TextUtils.isEmpty(raw)) {
            try {
                return new JSONObject(raw);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    /** The configured value of a key, of the default's kind (a string list for a list). */
    @SuppressWarnings("unchecked")
    public static <T> T getConfig(String key, T defaultValue) {
        JSONObject config = config();
        if (!config.has(key)) {
            return defaultValue;
        }
        if (defaultValue instanceof List) {
            JSONArray array = config.optJSONArray(key);
            if (array == null) {
                return defaultValue;
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
            return (T) list;
        }
        Object value = config.opt(key);
        return defaultValue == null || defaultValue.getClass().isInstance(value) ? (T) value : defaultValue;
    }

    public static boolean getBooleanConfig(String key, boolean defaultValue) {
        return config().optBoolean(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBooleanConfig(key, defaultValue);
    }

    /** The store of the offline configs, one a scope (see titans.offline.service.OfflineConfigManager). */
    public static CIPStorageCenter getOfflineCIPStorageCenter() {
        return CIPStorageCenter.instance(KNBRuntime.getRuntime().getContext(), "knb_offline_config");
    }

    /** Notes whether the web screen opening now is the app's first screen. */
    public static void setFirst(boolean isFirst) {
        first = isFirst;
        webPageOpened = true;
    }

    /** Whether the app started with a web page as its first screen. */
    public static boolean isFirstPageWeb() {
        return first;
    }

    /** Whether no web screen has opened yet since the app started. */
    public static boolean isColdWebPage() {
        return !webPageOpened;
    }
}
