package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.Gson;
import com.sankuai.meituan.mapsdk.mapcore.config.Config;

/**
 * Reads the stored map config when it does not bind as a whole: the adapter part is bound on its
 * own, and left out when it does not bind either. Null when the text holds no JSON object.
 */
public final class ConfigUtils {

    private ConfigUtils() {
    }

    public static Config parseConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            JsonElement root = new JsonParser().parse(config);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject object = root.getAsJsonObject();
            Config result = new Config();
            if (object.has("adapter")) {
                try {
                    result.setAdapter(new Gson().fromJson(object.get("adapter"),
                            com.sankuai.meituan.mapsdk.mapcore.config.Adapter.class));
                } catch (RuntimeException e) {
                    MapLog.logError(e.toString());
                }
            }
            return result;
        } catch (RuntimeException e) {
            MapLog.logError(e.toString());
            return null;
        }
    }
}
