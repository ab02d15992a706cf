package com.sankuai.ehcore.horn;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sankuai.ehcore.util.JsonUtils;
import com.sankuai.ehcore.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The enhanced container's remote configuration (the white list of pages, the block list, the
 * devices it is off on and each page's skeleton). The remote config service is outside this app:
 * the config is the one last stored under "eh_horn_config", and empty when none was.
 */
public class HornConfig2 {
    private static final HornConfig2 INSTANCE = new HornConfig2();
    /** Runs the container's file and config work off the main thread. */
    public final Executor executor = Executors.newSingleThreadExecutor();
    private JsonElement json = new JsonObject();

    public static HornConfig2 getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean debug) {
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("eh_horn_config", null);
        JsonElement parsed = stored == null ? null : JsonUtils.parseJson(stored);
        json = parsed == null ? new JsonObject() : parsed;
    }

    public void setDebug(Context context, boolean debug) {
        init(context, debug);
    }

    public JsonElement getJson() {
        return json;
    }

    public JsonArray getWhitelist() {
        return JsonUtils.getJsonArrayOr(JsonUtils.getMember(json, "whitelist"));
    }

    public JsonArray getModels() {
        return JsonUtils.getJsonArrayOr(JsonUtils.getMember(json, "models"));
    }

    public JsonArray getSdkVersions() {
        return JsonUtils.getJsonArrayOr(JsonUtils.getMember(json, "sdkVersions"));
    }

    /** The config turns the container off ("downgrade"). */
    public boolean isHornDisabled() {
        return JsonUtils.getBooleanOr(JsonUtils.getMember(json, "downgrade"), false);
    }

    public boolean isBlocked(String url) {
        JsonArray blocked = JsonUtils.getJsonArrayOr(JsonUtils.getMember(json, "blacklist"));
        for (int i = 0; blocked != null && i < blocked.size(); i++) {
            if (UrlUtils.isUrlMatch(JsonUtils.getStringOr(blocked.get(i), ""), url)) {
                return true;
            }
        }
        return false;
    }

    /** The skeleton config of the page at url (its "skeletons" entry), empty when there is none. */
    public Map<String, JsonElement> loadConfig(String url) {
        JsonArray skeletons = JsonUtils.getJsonArrayOr(JsonUtils.getMember(json, "skeletons"));
        for (int i = 0; skeletons != null && i < skeletons.size(); i++) {
            Map<String, JsonElement> entry = JsonUtils.toMap(skeletons.get(i));
            if (entry != null && UrlUtils.isUrlMatch(JsonUtils.getStringOr(entry.get("url"), ""), url)) {
                return entry;
            }
        }
        return new HashMap<>();
    }

    /** Forgets what was loaded for the page at url; the stored config has nothing per page to drop. */
    public void invalidate(String url) {
    }
}
