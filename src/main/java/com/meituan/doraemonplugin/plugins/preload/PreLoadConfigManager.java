/*
 * Holds three preload settings (a smart switch, a max count and a search depth) in a singleton
 * created on first access, backed by a local "gc_pre_load" store and refreshed from the Horn
 * remote config of the same name. init must run first; before it, storage is null and the getters
 * fall back to false, 3 and 3. Each getter caches the first stored value it reads, and
 * applyRemoteConfig overwrites both the cache and the store for each key present in the pushed
 * JSON.
 */
package com.meituan.doraemonplugin.plugins.preload;

import android.app.Application;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.doraemon.api.thread.MCThreadUtil;

import org.json.JSONObject;

public class PreLoadConfigManager {

    /**
     * Null until init; each read and write checks it first.
     */
    private CIPStorageCenter storage;
    private Boolean smartSwitch = null;
    private int maxCount = 0;
    private int searchDepth = 0;
    /**
     * Makes repeated init calls return early, so a second call does not register another Horn
     * callback.
     */
    private boolean initialized = false;

    static {
        com.meituan.android.paladin.PaladinResources.record("bb2ff67909467c5c1429d36ee0d4d143");
    }

    private PreLoadConfigManager() {

    }

    public static PreLoadConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when SingletonHolder is first accessed, which happens
     * on the first getInstance call.
     */
    private static class SingletonHolder {
        static final PreLoadConfigManager INSTANCE = new PreLoadConfigManager();
    }

    public void init(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        storage = CIPStorageCenter.instance(application, "gc_pre_load");
        Horn.register("gc_pre_load", new HornCallback() {
            @Override
            public void onChanged(boolean success, final String result) {
                if (!success) {
                    return;
                }
                // Parsing and field updates are posted to the UI thread, so applyRemoteConfig runs
                // there rather than on the thread Horn calls back on.
                MCThreadUtil.executeOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyRemoteConfig(result);
                    }
                });
            }
        });
    }

    /**
     * smartSwitch is a Boolean so that null can mean not yet loaded; a stored false is cached too,
     * so after init the store is read at most once.
     */
    public boolean isSmartSwitchEnabled() {
        if (smartSwitch != null) {
            return smartSwitch;
        }
        if (storage != null) {
            smartSwitch = storage.getBoolean("smart_switch_android", false);
        }
        if (smartSwitch != null) {
            return smartSwitch;
        }
        return false;
    }

    public int getMaxCount() {
        // A cached value of zero or less means not loaded, so a stored or remote 0 or negative is
        // re-read on each call and then replaced by 3; e.g. a remote "smart_max_count_android": 0
        // yields 3.
        if (maxCount > 0) {
            return maxCount;
        }
        if (storage != null) {
            maxCount = storage.getInteger("smart_max_count_android", 3);
        }
        if (maxCount > 0) {
            return maxCount;
        }
        return 3;
    }

    /**
     * Same rule as getMaxCount: non-positive values fall back to 3.
     */
    public int getSearchDepth() {
        if (searchDepth > 0) {
            return searchDepth;
        }
        if (storage != null) {
            searchDepth = storage.getInteger("smart_search_depth_android", 3);
        }
        if (searchDepth > 0) {
            return searchDepth;
        }
        return 3;
    }

    /**
     * Only keys present in the JSON are applied, each to both cache and store; a present key of
     * the wrong type becomes false or 0, and a malformed string throws inside the try, leaving
     * earlier values in place.
     */
    private void applyRemoteConfig(final String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(config);
            if (jsonObject.has("smart_switch_android")) {
                smartSwitch = jsonObject.optBoolean("smart_switch_android");
                if (storage != null) {
                    storage.setBoolean("smart_switch_android", smartSwitch.booleanValue());
                }
            }
            if (jsonObject.has("smart_max_count_android")) {
                maxCount = jsonObject.optInt("smart_max_count_android");
                if (storage != null) {
                    storage.setInteger("smart_max_count_android", maxCount);
                }
            }
            if (jsonObject.has("smart_search_depth_android")) {
                searchDepth = jsonObject.optInt("smart_search_depth_android");
                if (storage != null) {
                    storage.setInteger("smart_search_depth_android", searchDepth);
                }
            }
        } catch (Exception ignore) {
        }
    }
}
