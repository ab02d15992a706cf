/*
 * Decides whether a request URL should go through the Shark client, based on a JSON config parsed
 * into a SharkConfig. Nothing happens unless setUseShark(true) was called first, since loadConfig,
 * loadFromLocal, getSharkConfig, isSharkEnabled and isUseSharkClient all check useShark.
 * loadConfig replaces the current config, clears the per-URL answer cache and tells a listener
 * when the switch flipped. loadFromLocal loads from the preferences written by saveConfig and is
 * skipped after any earlier load. isUseSharkClient matches URLs against the filters and caches
 * each answer.
 */
package com.sankuai.xm.network.net.config;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.sankuai.xm.base.Prefs;
import com.sankuai.xm.network.NetworkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharkConfigManager {
    private boolean useShark = false;
    /**
     * Volatile so a load done on one thread is seen by loadFromLocal on another; once true,
     * loadFromLocal does nothing.
     */
    private volatile boolean loaded = false;
    private SharkConfig sharkConfig = null;
    /**
     * Holds at most 15 URL answers and is emptied on every loadConfig, so answers from an older
     * filter list are not reused.
     */
    private LruCache<String, Boolean> urlCache = new LruCache<>(15);
    private int appId;

    static {
        com.meituan.android.paladin.b.a("07cc0b24c4bde251c01b2cd85522d965");
    }

    private SharkConfigManager() {
    }

    private static class Holder {
        public static final SharkConfigManager INSTANCE = new SharkConfigManager();
    }

    public static SharkConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    public interface SwitchListener {
        void onSharkSwitchChanged();
    }

    public void loadConfig(String jsonString, SwitchListener sharkSwitchChangeListener) {
        NetworkLog.info("ConfigChooseManager loadConfig mUseShark " + useShark + " mSharkConfig" +
                " is not null? " + (this.sharkConfig != null) + " sharkSwitchChangeListener is not null? " +
                (sharkSwitchChangeListener != null));
        if (!useShark) {
            return;
        }
        SharkConfig sharkConfig = null;
        boolean isSharkSwitchChanged = false;
        try {
            // A malformed string throws here and leaves sharkConfig null, so the stored config is
            // replaced by null below.
            JSONObject jsonObject = new JSONObject(jsonString);

            sharkConfig = new SharkConfig();
            sharkConfig.setAppId(jsonObject.optInt("appid"));
            // optString turns a JSON boolean true into "true", so both true and "TRUE" enable the
            // switch; a missing key gives "" and disables it.
            sharkConfig.setSharkEnable("true".equalsIgnoreCase(jsonObject.optString("shark_enable", "")));

            JSONArray jsonArray = jsonObject.optJSONArray("url_filters");
            if (jsonArray != null) {
                int length = jsonArray.length();
                List<String> urlFilters = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    // Empty entries are dropped, so no blank filter can match every URL as
                    // contains("") would.
                    if (!TextUtils.isEmpty(jsonArray.optString(i))) urlFilters.add(jsonArray.optString(i));
                }
                sharkConfig.setUrlFilters(urlFilters);
            }
            NetworkLog.info("ConfigChooseManager loadConfig mUseShark id=" + this.appId + ",mSharkConfig=" + sharkConfig);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.urlCache.evictAll();
        // A switch change means a config appeared or disappeared, or both exist with different
        // enable flags; a null old config and any parsed new one counts, even if the new one has
        // shark_enable false.
        if ((this.sharkConfig == null && sharkConfig != null)
                || (this.sharkConfig != null && sharkConfig == null)) {
            isSharkSwitchChanged = true;
        } else if (this.sharkConfig != null && sharkConfig != null && this.sharkConfig.isSharkEnable() != sharkConfig.isSharkEnable()) {
            isSharkSwitchChanged = true;
        }
        this.sharkConfig = sharkConfig;
        if (isSharkSwitchChanged && sharkSwitchChangeListener != null) {
            NetworkLog.info("ConfigChooseManager::isSharkSwitchChange");
            sharkSwitchChangeListener.onSharkSwitchChanged();
        }
        // Set even when parsing failed, so loadFromLocal will not later replace the outcome of a
        // remote load.
        this.loaded = true;
    }

    public void loadFromLocal() {
        if (this.loaded) {
            NetworkLog.info("ConfigChooseManager loadFromLocal isLoaded");
            return;
        }
        if (!useShark) {
            NetworkLog.info("ConfigChooseManager loadFromLocal mUseShark " + useShark);
            return;
        }
        String config = getCachedConfig();
        if (TextUtils.isEmpty(config)) {
            NetworkLog.info("ConfigChooseManager getCacheAndCheck null");
            return;
        }
        // The listener is null, so a load from preferences never reports a switch change.
        loadConfig(config, null);
    }

    public void saveConfig(String json) {
        NetworkLog.info("ConfigChooseManager saveConfig " + json);
        Prefs.getPreferences().edit()
                .putLong("dx_sdk_shark_config_time", System.currentTimeMillis())
                .putString("dx_sdk_shark_config", json).apply();
    }

    private String getCachedConfig() {
        // Defaulting to now makes a missing timestamp count as fresh, not expired.
        long time = Prefs.getPreferences().getLong("dx_sdk_shark_config_time", System.currentTimeMillis());
        // 30 * 60 * 60 * 1000 = 108,000,000 ms, which is 30 hours and fits in an int. Older
        // entries are wiped, and saveConfig("") resets the timestamp to now.
        if (System.currentTimeMillis() - time >= 30 * 60 * 60 * 1000) {
            saveConfig("");
            return "";
        }
        return Prefs.getPreferences().getString("dx_sdk_shark_config", "");
    }

    public void setUseShark(boolean useShark) {
        this.useShark = useShark;
    }

    public boolean isSharkEnabled() {
        return this.useShark && this.sharkConfig != null && this.sharkConfig.isSharkEnable();
    }

    public SharkConfig getSharkConfig() {
        return this.useShark
                ? this.sharkConfig
                : null;
    }

    public boolean isUseSharkClient(String url) {
        if(!this.useShark) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        SharkConfig config = getSharkConfig();
        if (config == null) return false;
        if (config.isSharkEnable()) {
            List<String> urlFilters = config.getUrlFilters();
            // With no filters, every non-empty URL goes through Shark while the switch is on.
            if (urlFilters == null || urlFilters.isEmpty()) return true;
            NetworkLog.info("ConfigChooseManager isUseSharkClient url " + url +
                    " use shark ? " + urlCache.get(url));
            // Both true and false answers are cached, keyed by the exact URL string.
            Boolean cached = this.urlCache.get(url);
            if (cached != null) return cached;
            for (String urlFilter : urlFilters) {
                if (url.contains(urlFilter)) {
                    NetworkLog.info("ConfigChooseManager isUseSharkClient match url " + urlFilter);
                    this.urlCache.put(url, true);
                    return true;
                }
            }
            this.urlCache.put(url, false);
        }

        // Reached when the switch is off, in which case nothing is cached, or after no filter
        // matched.
        return false;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
}
