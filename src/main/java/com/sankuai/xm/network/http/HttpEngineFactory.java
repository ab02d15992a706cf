/*
 * Chooses and caches the engine used for all HTTP connections, keyed by a name kept in shared
 * preferences. "system" selects SysHttpHelper. Any other name loads the class that a manifest
 * meta-data entry names, using a key read from a string resource. SysHttpHelper is the fallback
 * whenever that lookup yields null or throws, including when init was never called and the context
 * is null.
 */
package com.sankuai.xm.network.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.sankuai.xm.base.Prefs;
import com.sankuai.xm.network.systemhttp.SysHttpHelper;

/**
 * HTTP引擎工厂
 */

public class HttpEngineFactory {
    private static Context appContext = null;
    /**
     * volatile so the double-checked lock in getEngine publishes a fully built engine.
     */
    private static volatile HttpEngine engine = null;

    static {
        com.meituan.android.paladin.b.a("47591c12006dd5566f944866a1720cdc");
    }

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static void switchEngine(final String configName) {
        // Nothing happens when the stored name already matches. Otherwise the name is saved, so
        // later launches build the same engine.
        if (TextUtils.equals(readEngineConfig(), configName)) {
            return;
        }
        saveEngineConfig(configName);
        synchronized (HttpEngineFactory.class) {
            engine = createEngine(appContext, configName);
        }
    }

    public static HttpConnection createRequest(String url) {
        return getEngine().connect(url);
    }

    public static HttpEngine getEngine() {
        if (engine == null) {
            synchronized (HttpEngineFactory.class) {
                if (engine == null) {
                    engine = createEngine(appContext, readEngineConfig());
                }
            }
        }
        return engine;
    }

    private static HttpEngine createEngine(Context context, String configName) {
        HttpEngine engine;
        try {
            if (TextUtils.equals(configName, "system")) {
                engine = new SysHttpHelper();
            } else {
                // A class that is not an HttpEngine throws ClassCastException here, which the
                // catch below turns into SysHttpHelper.
                engine = (HttpEngine) loadEngineFromMetaData(context, context.getString(R.string.xm_sdk_integration_http_engine));
                if (engine == null) {
                    engine = new SysHttpHelper();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            engine = new SysHttpHelper();
        }
        return engine;
    }

    private static Object loadEngineFromMetaData(Context context, String name) {
        if (TextUtils.isEmpty(name) || context == null) {
            return null;
        }

        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData == null) {
                return null;
            }
            // The match on the resource value must be exact. The entry's value must be a class
            // name with an accessible no-argument constructor, or the exception is printed and
            // null returned.
            for (String key : ai.metaData.keySet()) {
                if (TextUtils.equals(name, key)) {
                    Class<?> clazz = Class.forName((String) ai.metaData.get(key));
                    if (clazz == null) {
                        return null;
                    }
                    return clazz.newInstance();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String readEngineConfig() {
        return Prefs.getSharedPreferences().getString("http_engine_config", "");
    }

    private static void saveEngineConfig(String name) {
        Prefs.apply(Prefs.getSharedPreferences().edit().putString("http_engine_config", name));
    }
}
