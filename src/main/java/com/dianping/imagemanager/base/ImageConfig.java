/*
 * Holds the image library's process-wide settings as a lazily created singleton. init() acts once,
 * on the first non-null context. It keeps the application context, starts the disk and memory
 * caches, and reads switches from the "dpimageview" shared preferences. It also registers a
 * receiver for media-state broadcasts and probes the maximum texture size. Other code reads the
 * public fields and getters directly, and several values stay at their defaults until init() has
 * run, while clearCaches() drops memory and disk caches on demand.
 */
package com.dianping.imagemanager.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;

import com.dianping.gryphon.CacheManager;
import com.dianping.imagemanager.image.cache.ImageDiskCache;
import com.dianping.imagemanager.image.cache.memory.ByteArrayMemoryCache;
import com.dianping.imagemanager.image.cache.memory.MemoryCacheManager;
import com.dianping.imagemanager.utils.BitmapStatsReporter;
import com.dianping.imagemanager.utils.ImageLog;
import com.dianping.imagemanager.utils.ImageLogger;
import com.dianping.imagemanager.utils.MemCacheStats;
import com.dianping.imagemanager.utils.PhotoProcessor;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.imagemanager.utils.TextureSizeProbe;

import java.util.ArrayList;

public class ImageConfig {

    /**
     * Set at the end of the first init() call that gets a non-null context, even if no application
     * context could be obtained.
     */
    public boolean initialized = false;
    public Context context;

    @Deprecated
    public boolean legacyCacheEnabled = true;

    /**
     * False until init() reads the globalMemCacheEnabled preference, which defaults to true.
     */
    private boolean memCacheEnabled;
    private SharedPreferences preferences;

    public int retryCount = 0;
    public boolean verboseLogEnabled = false;
    public boolean debugModeEnabled = false;
    public boolean externalStorageAvailable = false;
    public boolean monitorEnabled = false;
    /**
     * Stays 4096 until the texture size probe reports a value.
     */
    private int maxTextureSize = 4096;
    public boolean progressiveDecodeEnabled = true;
    public int downloadChannel = 2;
    public boolean webpEnabled = false;
    public boolean heifEnabled = false;
    public boolean retryEnabled = true;
    public int threadCount = 10;
    public int connectTimeout = 30000;
    public int readTimeout = 15000;
    public int writeTimeout = 15000;
    public int taskExpireTime = 0;
    public boolean backgroundEnabled = false;
    public boolean externalCacheEnabled = false;
    public boolean starmanTempEnabled = false;

    private BitmapStatsReporter monitor;
    /**
     * Static and shared across the process; getListeners() returns this same list, so callers add
     * and remove processors on it directly.
     */
    private static ArrayList<PhotoProcessor> listeners;

    private MemCacheStats cacheConfig;

    static {
        com.meituan.android.paladin.b.a("556bc98a7f9ebf50b66a6338e85cfed4");
        listeners = new ArrayList<PhotoProcessor>();
    }

    /**
     * Rechecks the storage state on every matching media broadcast but reports only changes: 200
     * when storage becomes mounted, -1 when it stops being mounted.
     */
    private BroadcastReceiver storageReceiver =  new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                ImageLog.info("receive", action);
                boolean found = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if (found != externalStorageAvailable) {
                    externalStorageAvailable = found;
                    MonitorUtils.monitor("externalstorageavailable",
                            externalStorageAvailable ? 200 : -1, 0, 0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The holder class is loaded on the first getInstance() call, which gives lazy, thread-safe
     * creation without locking.
     */
    private static class InstanceHolder {
         static final ImageConfig INSTANCE = new ImageConfig();
    }

    public static ImageConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ImageConfig() {
        try {
            // Sets the starting storage state, so the receiver only has to track later changes.
            externalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void init(final Context context) {

        // IMBaseEnvironment is initialized on every call, even after this config is set up.
        IMBaseEnvironment.getInstance().ensureInit(context);

        // Only the first non-null context is used; later calls skip everything below.
        if (this.context == null && context != null) {

            // Keeping the application context stops this long-lived singleton from referencing an
            // activity.
            if (context instanceof Application) {
                this.context = context;
            } else {
                this.context = context.getApplicationContext();
            }

            if (this.context != null) {

                CacheManager.initialize(this.context);

                ImageDiskCache.init(this.context);

                // This first getPreferences() call also fills the preferences field, which
                // getCacheConfig() reads directly, so this read must stay ahead of the memory
                // cache setup.
                memCacheEnabled = getPreferences().getBoolean("globalMemCacheEnabled", true);
                ImageLogger.logInfo(ImageConfig.class, "DPImageEnvironment globalMemCacheEnabled=" + memCacheEnabled);

                MemoryCacheManager.getInstance().init(this.context, getCacheConfig());
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                filter.addAction(Intent.ACTION_MEDIA_EJECT);
                filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_REMOVED);
                filter.addAction(Intent.ACTION_MEDIA_SHARED);
                filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
                filter.addAction(Intent.ACTION_MEDIA_CHECKING);
                filter.addAction(Intent.ACTION_MEDIA_NOFS);
                filter.addAction(Intent.ACTION_MEDIA_BUTTON);
                // With the file scheme added, the filter matches only media intents that carry a
                // file URI.
                filter.addDataScheme("file");
                this.context.registerReceiver(storageReceiver, filter);

                boolean monitorMaxTextureSize = getPreferences().getBoolean("monitorMaxTextureSize", false);
                boolean monitorExternalStorageAvailable = getPreferences().getBoolean("monitorExternalStorageAvailable", false);
                boolean monitorTileCache = getCacheConfig().isStatsEnabled();
                TextureSizeProbe.queryMaxTextureSize(new TextureSizeProbe.MaxTextureSizeCallback() {
                    @Override
                    public void onMaxTextureSize(int size) {
                        // Caps the probe result: a reported 16384 becomes 8192, while 4096 stays
                        // 4096.
                        maxTextureSize = Math.min(size, 8192);
                    }
                });
                // The reporter is created only when at least one of the three statistics is
                // switched on, so monitor stays null otherwise.
                if (monitorMaxTextureSize || monitorExternalStorageAvailable || monitorTileCache) {
                    monitor = new BitmapStatsReporter();

                    monitor.scheduleReport(monitorMaxTextureSize, monitorExternalStorageAvailable, monitorTileCache);
                }

                // The default of 2 matches the field's initial value, so a missing preference
                // changes nothing.
                downloadChannel = getPreferences().getInt("downloadChannel", 2);

            }

            initialized = true;
        }
    }

    /**
     * Created once on first use: settings are loaded from the preferences field as it stands,
     * which is null before init(), and then the stats are started.
     */
    public MemCacheStats getCacheConfig() {
        if (cacheConfig == null) {
            cacheConfig = new MemCacheStats();
            cacheConfig.loadPreferences(preferences);
            cacheConfig.start();
        }

        return cacheConfig;
    }


    /**
     * The two flags act independently; clearing memory empties both the bitmap cache and the
     * byte-array cache.
     */
    public void clearCaches(boolean clearMemory, boolean clearDisk) {
        if(clearMemory){
            MemoryCacheManager.getInstance().clear();
            ByteArrayMemoryCache.getInstance().clear();
        }

        if(clearDisk){
            ImageDiskCache.clear();
        }
    }

    public static ArrayList<PhotoProcessor> getListeners() {
        return listeners;
    }

    public boolean isMemCacheEnabled() {
        return memCacheEnabled;
    }

    /**
     * Returns null until init() has set the context; the result is stored after the first
     * successful lookup.
     */
    public SharedPreferences getPreferences() {
        if (preferences == null) {
            if (context != null) {
                preferences = context.getSharedPreferences("dpimageview", Context.MODE_PRIVATE);
            }
        }
        return preferences;
    }

    public int getSmallBitmapThreshold() {
        // Falls back to 400 when the preferences are not available yet or hold no value.
        return getPreferences() == null ? 400 : getPreferences().getInt("smallBitmapThreshold", 400);
    }

    public int getMaxTextureSize() {
        return maxTextureSize;
    }

}
