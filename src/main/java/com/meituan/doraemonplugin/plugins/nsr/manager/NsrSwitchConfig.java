/*
 * Single shared holder for the pre-render switch and the cache lifetime, read from the Horn key
 * gc_pre_render. Each getter returns its stored value when set. Otherwise it parses Horn's cached
 * config and tries again, and it falls back to false or 5 minutes. registerHornCallback subscribes
 * once, so later pushes overwrite the values through parseConfig.
 */
package com.meituan.doraemonplugin.plugins.nsr.manager;

import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import org.json.JSONObject;

/**
 * 预渲染配置（GC）
 */
public class NsrSwitchConfig {

    /**
     * null means not yet read. Once a config contains mvp_switch_android, the value stays until
     * another config changes it.
     */
    private Boolean switchOn = null;
    private int cacheValidMinutes = 0;
    private boolean registered = false;

    static {
        com.meituan.android.paladin.b.a("7a2269fddf3465d92f214e21906ce78f");
    }

    private NsrSwitchConfig() {
    }

    private static class SingletonHolder {
        static final NsrSwitchConfig instance = new NsrSwitchConfig();
    }

    public static NsrSwitchConfig getInstance() {
        return NsrSwitchConfig.SingletonHolder.instance;
    }

    public boolean isPreRenderEnabled() {
        if (switchOn != null) {
            return switchOn;
        } else {
            String hornConfig = Horn.accessCache("gc_pre_render");
            parseConfig(hornConfig);
            if (switchOn != null) {
                return switchOn;
            }
        }
        return false;
    }

    public int getCacheValidMinutes() {
        // A zero or negative value counts as unset, so the cache is parsed again on each call and
        // 5 is returned.
        if (cacheValidMinutes > 0) {
            return cacheValidMinutes;
        } else {
            String hornConfig = Horn.accessCache("gc_pre_render");
            parseConfig(hornConfig);
            if (cacheValidMinutes > 0) {
                return cacheValidMinutes;
            }
        }
        return 5;
    }

    // 监听horn变更
    public void registerHornCallback() {
        if (registered) {
            return;
        }
        registered = true;
        Horn.register("gc_pre_render", new HornCallback() {
            @Override
            public void onChanged(boolean success, String response) {
                // A failed update leaves the last parsed values in place.
                if (!success) {
                    return;
                }
                parseConfig(response);
            }
        });
    }

    private void parseConfig(String hornConfig) {
        // Only keys present in the JSON are applied, so a config with only the switch keeps the
        // old minutes. optBoolean yields false unless the value is true or the string "true", and
        // optInt yields 0 for a non-number. A JSON parse error changes neither field.
        if (TextUtils.isEmpty(hornConfig)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(hornConfig);
            if (jsonObject.has("mvp_switch_android")) {
                switchOn = jsonObject.optBoolean("mvp_switch_android");
            }
            if (jsonObject.has("mvp_cache_valid_android")) {
                cacheValidMinutes = jsonObject.optInt("mvp_cache_valid_android");
            }
        } catch (Exception e) {
        }
    }


}
