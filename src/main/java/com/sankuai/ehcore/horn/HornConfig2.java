package com.sankuai.ehcore.horn;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.ehcore.util.JsonUtils;
import com.sankuai.ehcore.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The enhanced container's remote configuration (the white list of pages, the block list, the
 * devices it is off on and each page's skeleton), taken from Horn under the key "eh_horn_config":
 * the copy Horn keeps at once, then each config Horn hands over; empty when there is none.
 */
public class HornConfig2 {
    private static final HornConfig2 INSTANCE = new HornConfig2();
    private static final String HORN_KEY = "eh_horn_config";
    /** Runs the container's file and config work off the main thread. */
    public final Executor executor = Executors.newSingleThreadExecutor();
    private JsonElement json = new JsonObject();

    public static HornConfig2 getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean debug) {
        Horn.debug(context, HORN_KEY, debug);
        apply(Horn.accessCache(HORN_KEY));
        Horn.register(HORN_KEY, new HornCallback() {
            @Override
            public void onChanged(boolean success, String result) {
                if (success) {
                    apply(result);
                }
            }
        });
    }

    private void apply(String config) {
        JsonElement parsed = config == null ? null : JsonUtils.parseJson(config);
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
