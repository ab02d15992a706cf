/*
 * Holds process-wide settings and shared state for image loading in one lazily built singleton,
 * and sets up caches and storage monitoring the first time it is given a usable context.
 * ensureInit first initializes IMBaseEnvironment, then resolves the application context, starts
 * the disk and memory caches, reads persisted switches from a private preferences file, and
 * registers a receiver that keeps externalCacheAvailable in step with media mount events. Most
 * public fields are plain tunables read elsewhere. The download interceptor list is static and
 * shared by every caller. clearCaches and getMemoryUsageDebugInfo act on the caches started here.
 */
package com.dianping.imagemanager.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;

import com.dianping.gryphon.GPCacheWrapper;
import com.dianping.imagemanager.image.cache.ImageDiskCache;
import com.dianping.imagemanager.image.cache.memory.AnimatedImageDataCache;
import com.dianping.imagemanager.image.cache.memory.ImageMemoryCacheCenter;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.DecodeUtils;
import com.dianping.imagemanager.utils.DelayReportHelper;
import com.dianping.imagemanager.utils.DiagnoseHelper;
import com.dianping.imagemanager.utils.GlobalDownloadContentInterceptor;
import com.dianping.imagemanager.utils.ImageLog;
import com.dianping.imagemanager.utils.MemCachePerfEvaluationHelper;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class DPImageEnvironment {

    /**
     * Values for downloadChannel. ensureInit overwrites that field from the persisted key
     * "downloadChannel", which defaults to 2.
     */
    public static final int DOWNLOAD_CHANNEL_HTTP_SERVICE = 0;
    public static final int DOWNLOAD_CHANNEL_STARMAN = 1;
    public static final int DOWNLOAD_CHANNEL_STARMAN2 = 2;

    static {
        b.a("556bc98a7f9ebf50b66a6338e85cfed4");
    }

    // Whether DPImageEnvironment is initiated or not.
    public boolean inited = false;

    public Context applicationContext;

    /**
     * Created lazily by getGlobalSharedPreferences and null until applicationContext is set.
     * getMemCachePerfEvaluationHelper reads this field directly, not through the getter.
     */
    private SharedPreferences globalSp;

    @Deprecated
    public boolean showImageUsingMobileData = true;
    public int urlCompletionFlag = 0;
    public boolean globalImageFadeInEnabled = false;
    public boolean animatedImageDefaultToPlay = false;
    public boolean externalCacheAvailable = false;
    public boolean useExternalCache = false;

    /**
     * Starts at 4096. The texture-size callback in ensureInit replaces it with the device limit
     * capped at 8192, and setMaxBitmapDecodeSize can override it.
     */
    private int maxBitmapDecodeSize = 4096;

    public boolean isEnableStarman = true;
    public int downloadChannel = DOWNLOAD_CHANNEL_STARMAN2;
    public boolean enableStarmanBreakpoint = false;
    public boolean enableStarmanSync = false;
    public boolean monitorNetworkTimeCost = true;
    public int autoDiagnoseThreshold = 10;
    public int starmanTaskExpireTime = 30000;
    public int networkConnectTimeout = 15 * 1000;
    public int networkReadTimeout = 15 * 1000;

    /**
     * Takes a snapshot of the storage state when the singleton is built. If the query throws, the
     * trace is printed and the flag stays false until the receiver handles a media event.
     */
    private DPImageEnvironment() {
        try {
            externalCacheAvailable = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds INSTANCE, only on the
     * first getInstance call, and class initialization runs at most once.
     */
    private static class DPImageEnvironmentInnerClass {
        static final DPImageEnvironment INSTANCE = new DPImageEnvironment();
    }

    public static DPImageEnvironment getInstance() {
        return DPImageEnvironmentInnerClass.INSTANCE;
    }

    /**
     * Loaded from the preferences key "globalMemCacheEnabled" during ensureInit, with a default of
     * true. It stays false until then.
     */
    private boolean globalMemCacheEnabled;

    // Tracks changes of external storage availability
    private BroadcastReceiver receiver = new BroadcastReceiver(){
        // Re-reads the storage state on each media broadcast instead of relying on the action. It
        // reports only when availability flips, sending 200 for mounted and -1 otherwise.
        // Exceptions are printed and swallowed inside the receiver.
        public void onReceive(Context context, Intent intent) {
            try {
                ImageLog.info("receive", intent.getAction());
                boolean mounted =
                        Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED);
                if (mounted != externalCacheAvailable) {
                    externalCacheAvailable = mounted;
                    MonitorUtils.monitor("externalstorageavailable",
                            externalCacheAvailable ? 200 : -1,
                            0, 0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created in ensureInit only when at least one of the three monitoring switches is on;
     * otherwise it stays null.
     */
    private DelayReportHelper delayReportHelper;

    /**
     * Once applicationContext is set, later calls only repeat the IMBaseEnvironment step. If the
     * given context yields no application context, inited still becomes true but nothing else is
     * set up, and a later call with another context runs the block again.
     */
    public void ensureInit(Context context) {
        boolean monitorMaxTextureSize;
        boolean monitorExternalStorageAvailable;
        boolean shouldMonitor;

        // Runs before the guard, so the base environment gets its own ensureInit on every call,
        // even when this object is already set up.
        IMBaseEnvironment.getInstance().ensureInit(context);

        if (applicationContext == null && context != null) {
            // An Application is already the application context. Otherwise getApplicationContext
            // may return null, which the next check handles.
            if (context instanceof Application) {
                applicationContext = (Application) context;
            } else {
                applicationContext = context.getApplicationContext();
            }
            if (applicationContext != null) {
                GPCacheWrapper.init(applicationContext);
                ImageDiskCache.init(applicationContext);

                // init lru caches
                globalMemCacheEnabled = getGlobalSharedPreferences().getBoolean("globalMemCacheEnabled", true);
                CodeLogUtils.i(DPImageEnvironment.class, "DPImageEnvironment globalMemCacheEnabled=" + globalMemCacheEnabled);

                ImageMemoryCacheCenter.getInstance().init(applicationContext, getMemCachePerfEvaluationHelper());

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
                // Android matches an intent that carries a data URI only against filters that
                // declare its scheme. Media broadcasts carry a file URI, so without this line the
                // receiver would get none of them.
                filter.addDataScheme("file");

                // Registered on the application context, so it keeps receiving for the life of the
                // process.
                applicationContext.registerReceiver(receiver, filter);

                monitorMaxTextureSize = getGlobalSharedPreferences().getBoolean("monitorMaxTextureSize", false);
                monitorExternalStorageAvailable = getGlobalSharedPreferences().getBoolean(
                        "monitorExternalStorageAvailable", false);
                // The getter builds the evaluation helper if it does not exist yet, which also
                // schedules its statistics.
                shouldMonitor = getMemCachePerfEvaluationHelper().shouldMonitor();

                // For example, a reported size of 16384 gives 8192, and 4096 stays 4096. Until the
                // callback runs, the field keeps its previous value.
                DecodeUtils.getMaxTextureSize(new DecodeUtils.MaxTextureSizeCallback() {
                    @Override
                    public void onGetMaxTextureSize(int size) {
                        // decode size is capped at 8192
                        maxBitmapDecodeSize = Math.min(size, 8192);
                    }
                });
                // schedule a delayed report
                if (monitorMaxTextureSize || monitorExternalStorageAvailable || shouldMonitor) {
                    delayReportHelper = new DelayReportHelper();
                    delayReportHelper.scheduleReport(monitorMaxTextureSize, monitorExternalStorageAvailable, shouldMonitor);
                }

                // Read after the rest of setup. A missing key keeps DOWNLOAD_CHANNEL_STARMAN2.
                downloadChannel = getGlobalSharedPreferences().getInt("downloadChannel", DOWNLOAD_CHANNEL_STARMAN2);
            }
            // Set even when applicationContext came back null, so inited alone does not show that
            // the caches were started.
            inited = true;
        }
    }

    private MemCachePerfEvaluationHelper memCachePerfEvaluationHelper;

    /**
     * Built on the first call, with config taken from globalSp as it is at that moment. Statistics
     * are scheduled once, because later calls return the cached helper.
     */
    public MemCachePerfEvaluationHelper getMemCachePerfEvaluationHelper() {
        if (memCachePerfEvaluationHelper == null) {
            memCachePerfEvaluationHelper = new MemCachePerfEvaluationHelper();
            memCachePerfEvaluationHelper.readConfig(globalSp);
            memCachePerfEvaluationHelper.scheduleStatistics();
        }
        return memCachePerfEvaluationHelper;
    }

    /**
     * The flags are independent. Clearing memory empties both the cache center and the animated
     * image cache, while clearing disk touches only the disk cache.
     */
    public void clearCaches(boolean disposeMemCache, boolean disposeDiskCache) {
        if (disposeMemCache) {
            ImageMemoryCacheCenter.getInstance().clear();
            AnimatedImageDataCache.getInstance().clear();
        }
        if (disposeDiskCache) {
            ImageDiskCache.clear();
        }
    }

    /**
     * Static, so one list is shared by every caller in the process. The ArrayList accepts
     * duplicates, and remove drops only the first matching entry.
     */
    private static ArrayList<GlobalDownloadContentInterceptor> globalDownloadContentInterceptors =
            new ArrayList<GlobalDownloadContentInterceptor>();

    public static void addGlobalDownloadContentInterceptor(GlobalDownloadContentInterceptor interceptor) {
        globalDownloadContentInterceptors.add(interceptor);
    }

    public static void removeGlobalDownloadContentInterceptor(GlobalDownloadContentInterceptor interceptor) {
        globalDownloadContentInterceptors.remove(interceptor);
    }

    /**
     * Returns the list itself, so later add and remove calls are visible through the returned
     * reference.
     */
    public static ArrayList<GlobalDownloadContentInterceptor> getGlobalDownloadContentInterceptors() {
        return globalDownloadContentInterceptors;
    }

    public boolean isGlobalMemCacheEnabled() {
        return globalMemCacheEnabled;
    }

    /**
     * Acts only on a real change. The value is persisted asynchronously through apply, and only if
     * preferences exist. A call made before ensureInit changes only the in-memory flag, and
     * ensureInit later reloads the stored value over it.
     */
    public void setGlobalMemCacheEnabled(boolean enabled) {
        if (globalMemCacheEnabled != enabled) {
            this.globalMemCacheEnabled = enabled;
            CodeLogUtils.i(DPImageEnvironment.class, "DPImageEnvironment globalMemCacheEnabled=" + globalMemCacheEnabled);
            if (getGlobalSharedPreferences() != null) {
                getGlobalSharedPreferences().edit().putBoolean(
                        "globalMemCacheEnabled", globalMemCacheEnabled).apply();
            }
        }
    }

    /**
     * Returns null until applicationContext is set. After that, the private file "dpimageview" is
     * created once and reused.
     */
    public SharedPreferences getGlobalSharedPreferences() {
        if (globalSp == null) {
            if (applicationContext != null) {
                globalSp = applicationContext.getSharedPreferences("dpimageview", Context.MODE_PRIVATE);
            }
        }
        return globalSp;
    }

    public void setMaxBitmapDecodeSize(int size) {
        this.maxBitmapDecodeSize = size;
    }

    public int getMaxBitmapDecodeSize() {
        return maxBitmapDecodeSize;
    }

    /**
     * The report is built in this order: active resource info, the summed LRU byte usage of
     * bitmaps and animated images, the LRU detail, then the animated image detail, each separated
     * by a blank line.
     */
    public String getMemoryUsageDebugInfo() {
        String resourceMemInfo = ImageMemoryCacheCenter.getInstance().getActiveResourceCacheDebugInfo();
        String lruMemInfo = ImageMemoryCacheCenter.getInstance().getLruCacheDebugInfo();
        String animImgMemInfo = AnimatedImageDataCache.getInstance().toDebugInfo();

        StringBuilder builder = new StringBuilder();
        builder.append(resourceMemInfo);
        builder.append("\n\n");
        builder.append("total lru memory usage (in bytes):\n");
        builder.append(ImageMemoryCacheCenter.getInstance().getLruResourceMemoryUsage(false) +
                AnimatedImageDataCache.getInstance().getMemoryUsage(false));
        builder.append("\n\n");
        builder.append(lruMemInfo);
        builder.append("\n\n");
        builder.append(animImgMemInfo);
        return builder.toString();
    }

    /**
     * Stored in a static field of DiagnoseHelper, so one diagnoser serves the whole process and
     * each call replaces the previous one.
     */
    public void setDiagnoser(IMDiagnoser diagnoser) {
        DiagnoseHelper.diagnoser = diagnoser;
    }

}
