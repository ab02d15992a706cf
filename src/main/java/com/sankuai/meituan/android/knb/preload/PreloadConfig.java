/*
 * Singleton that holds the page-preload configuration: launch items plus four levels of config
 * items. The entity is read lazily from a storage center opened by init, so init must run before
 * any getter or handlePreloadResult. handlePreloadResult always writes a fresh result to storage.
 * It becomes the in-memory entity only if no getter has read storage yet, so a copy read earlier
 * stays in effect. handleLaunchItems passes each launch item to the web view manager, and does so
 * at most once after it succeeds.
 */
package com.sankuai.meituan.android.knb.preload;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import com.meituan.android.cipstorage.k;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBRuntime;

import java.util.List;

public class PreloadConfig {

    public static final String LAUNCH = "launch";
    public static final String LEVEL0 = "level0";
    public static final String LEVEL1 = "level1";
    public static final String LEVEL2 = "level2";
    public static final String LEVEL3 = "level3";
    private static final String PRELOAD_CONFIG_STORAGE = "titans_preload";
    PreloadEntity entity;
    private boolean useStorage = false;
    private boolean launched = false;

    private static k preloadStorageCenter;

    static {
        b.a("a5b9d60e50ca8ef35b098296927212a1");
    }

    private PreloadConfig() {
    }

    static class PreloadConfigHolder {
        /**
         * Holder idiom: the instance is built on the first getInstance call, and class
         * initialization runs once, so only one instance exists.
         */
        static final PreloadConfig instance = new PreloadConfig();
    }

    public static boolean enablePreload() {
        // Requires API 21 (Lollipop) or later and the switch_using_preload config flag, which
        // defaults to false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && KNBConfig.getBooleanConfig("switch_using_preload", false);
    }

    public void init(Context context) {
        preloadStorageCenter = k.a(context, PRELOAD_CONFIG_STORAGE);
    }


    public synchronized List<PreloadEntity.PreloadLaunchItem> getLaunchItem() {
        // The first call reads storage and sets useStorage even when the read yields null. After
        // that, handlePreloadResult no longer adopts fresh results in memory.
        if (entity == null) {
            entity = preloadStorageCenter.a(PRELOAD_CONFIG_STORAGE, new PreloadEntitySerializer());
            useStorage = true;
        }
        if (entity != null) {
            List<PreloadEntity.PreloadLaunchItem> launch = entity.launch;
            return launch;
        }
        return null;
    }

    public synchronized List<PreloadEntity.PreloadConfigItem> getConfigItem(String queryKey) {
        if (entity == null) {
            entity = preloadStorageCenter.a(PRELOAD_CONFIG_STORAGE, new PreloadEntitySerializer());
            useStorage = true;
        }
        if (entity != null) {
            // Unknown keys, including launch, return null, as does a missing entity.
            if (TextUtils.equals(queryKey, LEVEL0)) {
                return entity.level0;
            } else if (TextUtils.equals(queryKey, LEVEL1)) {
                return entity.level1;
            } else if (TextUtils.equals(queryKey, LEVEL2)) {
                return entity.level2;
            } else if (TextUtils.equals(queryKey, LEVEL3)) {
                return entity.level3;
            }
        }
        return null;
    }

    public synchronized void handlePreloadResult(PreloadEntity preloadResp) {
        //是否使用磁盘存储
        if (!useStorage && entity == null) {
            entity = preloadResp;
        }
        // Writes through on every call, so a later first read from storage picks up this result.
        preloadStorageCenter.a(PRELOAD_CONFIG_STORAGE, preloadResp, new PreloadEntitySerializer());
    }

    public void warmWebView(final Context context, final ValueCallback callback) {
        KNBRuntime.getRuntime().executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The warm-up is this getDefaultUserAgent call, run on the UI thread after a
                    // delay of 3000. The callback receives null only when the call succeeds, and
                    // is skipped if it throws.
                    WebSettings.getDefaultUserAgent(context);
                    if (callback != null) {
                        callback.onReceiveValue(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
    }

    public void handleLaunchItems(Context context) {
        // launched is set only after at least one item is dispatched, so an empty or missing list
        // lets a later call retry.
        if (launched) {
            return;
        }
        List<PreloadEntity.PreloadLaunchItem> preloadLaunch = getLaunchItem();
        if (preloadLaunch != null && preloadLaunch.size() > 0) {
            for (int i = 0; i < preloadLaunch.size(); i++) {
                PreloadEntity.PreloadLaunchItem item = preloadLaunch.get(i);
                // Passes a null callback, so the results of these launch preloads are not reported
                // back here.
                PreloadWebViewManager.getInstance().createPreloadItem(context, item.level, item.name, item.query, null);
            }
            launched = true;
        }
    }

    public static PreloadConfig getInstance() {
        return PreloadConfig.PreloadConfigHolder.instance;
    }
}
