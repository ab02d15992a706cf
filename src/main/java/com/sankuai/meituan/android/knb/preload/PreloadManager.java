/*
 * Owns the persisted preload configuration. init opens the storage, the getters read the entity
 * from it on first use and keep it in memory, and saveEntity writes new configuration back.
 * preloadItems passes each start-up entry to Preloader to build its page, and prewarmUserAgent
 * looks up the WebView user agent on the main thread after a delay. init has to run before any
 * method that reads or writes storage, because the storage handle is a static field that is only
 * set there.
 */
package com.sankuai.meituan.android.knb.preload;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.knb.IoThreadManager;
import com.sankuai.meituan.android.knb.KNBConfig;

import java.util.List;

/**
 * @description: preload manager for init, update, preload and etc.
 */

public class PreloadManager {
    static {
        PaladinResources.register("a5b9d60e50ca8ef35b098296927212a1");
    }

    /**
     * loaded becomes true after the first read attempt, even when storage was empty, and from then
     * on saveEntity stops replacing the in-memory copy.
     */
    private boolean loaded = false;
    private boolean preloaded = false;
    PreloadEntity cachedEntity;
    private static CIPStorageCenter storage;

    /**
     * The holder class gives a lazily created singleton, built once by the JVM on the first
     * getInstance call.
     */
    static class PreloadManagerHolder {
        static final PreloadManager INSTANCE = new PreloadManager();
    }

    private PreloadManager() {
    }

    public static PreloadManager getInstance() {
        return PreloadManagerHolder.INSTANCE;
    }

    /**
     * Preloading needs API 21 (Lollipop) or later and the remote switch, which defaults to off.
     */
    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && KNBConfig.getBoolean("switch_using_preload", false);
    }

    public void init(Context context) {
        storage = CIPStorageCenter.instance(context, "titans_preload");
    }

    public synchronized List<PreloadEntity.LevelItem> getItems() {
        if (cachedEntity == null) {
            // When storage has no entity this stays null, so the next call reads storage again.
            cachedEntity = storage.getObject("titans_preload", new PreloadEntitySerializer());
            loaded = true;
        }
        return cachedEntity != null ? cachedEntity.items : null;
    }

    public synchronized List<PreloadEntity.ConfigItem> getLevelItems(String levelName) {
        if (cachedEntity == null) {
            cachedEntity = storage.getObject("titans_preload", new PreloadEntitySerializer());
            loaded = true;
        }
        if (cachedEntity != null) {
            // Any name other than level0 to level3 returns null.
            if (TextUtils.equals(levelName, "level0")) {
                return cachedEntity.level0;
            } else if (TextUtils.equals(levelName, "level1")) {
                return cachedEntity.level1;
            } else if (TextUtils.equals(levelName, "level2")) {
                return cachedEntity.level2;
            } else if (TextUtils.equals(levelName, "level3")) {
                return cachedEntity.level3;
            }
        }
        return null;
    }

    public synchronized void saveEntity(PreloadEntity entity) {
        // Example: saving before any read makes the saved entity the in-memory copy. After a read,
        // only storage changes, and the getters keep returning the entity they read first.
        if (!loaded && cachedEntity == null) {
            cachedEntity = entity;
        }
        storage.setObject("titans_preload", entity, new PreloadEntitySerializer());
    }

    public void prewarmUserAgent(final Context context, final ValueCallback callback) {
        // Runs on the main thread 3000 ms later. The user agent string is discarded, and the
        // callback receives null only when the lookup did not throw.
        IoThreadManager.getInstance().postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                try {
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

    public void preloadItems(Context context) {
        if (preloaded) {
            return;
        }
        List<PreloadEntity.LevelItem> items = getItems();
        // preloaded is set only after a non-empty list, so a missing or empty config lets a later
        // call try again.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                PreloadEntity.LevelItem item = items.get(i);
                // Each entry's name ends its config chain and its content becomes the page extras.
                // Preloader caches the result itself, so no callback is passed.
                Preloader.getInstance().createPreloadItem(context, item.level, item.name, item.content, null);
            }
            preloaded = true;
        }
    }
}
