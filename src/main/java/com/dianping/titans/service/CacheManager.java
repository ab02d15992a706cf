/*
 * Process-wide singleton that keeps offline-cache bookkeeping in several storage centers: a
 * recency-ordered list of scopes, per-scope offline bundle records, and per-scope cache records in
 * stores named from an MD5 of the scope. Scope usage lives in memory as an ordered key set, loaded
 * once in the constructor. visitScope moves a scope to the end, and saveScopeUsage writes the list
 * back on the thread pool. Each storage call catches Throwable, logs only in debug builds, and
 * returns null or false on failure.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.StorageType;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBRuntime;
import com.sankuai.meituan.android.knb.KNBWebManager;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

final class CacheManager {

    static {
        b.a("6f3d2e3bfac3aaebe1c9adc6abdfd5c9");
    }

    private static final String TAG = "knb_cm";
    /**
     * Each saved scope is followed by this separator, so the stored string ends with a newline.
     */
    private static final String USAGE_SPILT_CHAR = "\n";
    private static final String STPRAGE_SCOPE_USAGE_INFO = "knb-scope-usage";
    private static final String STORAGE_BUNDLE_INFO = "knb_bundle_info";
    /**
     * Prefix of the per-scope store name; Util.getUrlMD5Safe(scope) is appended, giving each scope
     * its own store.
     */
    private static final String STORAGE_CACHE = "knb_sw_cache_";

    /**
     * volatile so the double-checked read in getInstance sees a fully constructed instance.
     */
    private static volatile CacheManager sInstance = null;

    /**
     * Only the keys matter, and every value is null. Insertion order puts the least recently
     * visited scope first.
     */
    private final LinkedHashMap<String, String> mScopeUsage = new LinkedHashMap<>(); // LRU map

    private final Object mScopeUsageLock = new Object();

    /**
     * Restores saved usage by splitting on newlines; split drops the trailing empty piece, so
     * "a\nb\n" restores a then b. Any failure leaves the map empty.
     */
    private CacheManager() {
        try {
            final Context context = KNBRuntime.getRuntime().getContext();
            final String usageInfo = CIPStorageCenter
                    .instance(context, STPRAGE_SCOPE_USAGE_INFO)
                    .getString(STPRAGE_SCOPE_USAGE_INFO, "", StorageType.DEFAULT);
            if (!TextUtils.isEmpty(usageInfo)) {
                final String[] items = usageInfo.split(USAGE_SPILT_CHAR);
                for (String item : items) {
                    mScopeUsage.put(item, null);
                }
            }
        } catch (Throwable tr) {
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, null, tr);
            }
        }
    }

    /**
     * The second null check inside the lock stops two racing threads from each creating an
     * instance.
     */
    static CacheManager getInstance() {
        if (sInstance == null) {
            synchronized (CacheManager.class) {
                if (sInstance == null) {
                    sInstance = new CacheManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate while other threads keep
     * visiting scopes.
     */
    Set<String> getScopeUsage() {
        synchronized (mScopeUsageLock) {
            return new LinkedHashSet<>(mScopeUsage.keySet());
        }
    }

    /**
     * The string is built on the caller's thread from a snapshot and written later on the pool, so
     * the stored list reflects usage at call time. Failures are swallowed.
     */
    void saveScopeUsage() {
        try {
            final Set<String> scopes = getScopeUsage();
            final StringBuilder sb = new StringBuilder();
            for (String scope : scopes) {
                sb.append(scope).append(USAGE_SPILT_CHAR);
            }
            KNBRuntime.getRuntime().executeOnThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Context context = KNBRuntime.getRuntime().getContext();
                        CIPStorageCenter
                                .instance(context, STPRAGE_SCOPE_USAGE_INFO)
                                .setString(STPRAGE_SCOPE_USAGE_INFO, sb.toString(), StorageType.DEFAULT);
                    } catch (Throwable tr) {
                        if (KNBWebManager.isDebug()) {
                            Log.e(TAG, null, tr);
                        }
                    }
                }
            });
        } catch (Throwable tr) {
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, null, tr);
            }
        }
    }

    /**
     * Remove-then-put moves the scope to the end, because re-putting an existing key keeps its old
     * position in a LinkedHashMap. The change is not persisted until saveScopeUsage runs.
     */
    void visitScope(String scope) {
        synchronized (mScopeUsageLock) {
            mScopeUsage.remove(scope);
            mScopeUsage.put(scope, null);
        }
    }

    /**
     * Persists at once; saveScopeUsage takes the same lock again, which Java allows because
     * monitors are reentrant.
     */
    void removeUsage(String scope) {
        synchronized (mScopeUsageLock) {
            mScopeUsage.remove(scope);
            saveScopeUsage();
        }
    }

    /**
     * Returns null when nothing is stored for the scope or the read throws.
     */
    NetResult.OfflineBundle getOfflineBundleInfo(String scope) {
        try {
            final Context context = KNBRuntime.getRuntime().getContext();
            return CIPStorageCenter
                    .instance(context, STORAGE_BUNDLE_INFO)
                    .getObject(scope, new OfflineBundleSerializer(), StorageType.DEFAULT);
        } catch (Throwable tr) {
            if (KNBWebManager.isDebug()) {
                Log.i(TAG, null, tr);
            }
        }
        return null;
    }

    void saveOfflineBundleInfo(String scope, NetResult.OfflineBundle bundle) {
        try {
            final Context context = KNBRuntime.getRuntime().getContext();
            CIPStorageCenter
                    .instance(context, STORAGE_BUNDLE_INFO)
                    .setObject(scope, bundle, new OfflineBundleSerializer(), StorageType.DEFAULT);
        } catch (Throwable tr) {
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, null, tr);
            }
        }
    }

    void removeOfflineBundleInfo(String scope) {
        try {
            final Context context = KNBRuntime.getRuntime().getContext();
            CIPStorageCenter
                    .instance(context, STORAGE_BUNDLE_INFO)
                    .remove(scope, StorageType.DEFAULT);
        } catch (Throwable tr) {
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, null, tr);
            }
        }
    }

    /**
     * Looks up the key only inside the scope's own store; returns null if it is absent or the read
     * throws.
     */
    CacheInfo getCacheInfo(String scope, String key) {
        try {
            final Context context = KNBRuntime.getRuntime().getContext();
            return CIPStorageCenter
                    .instance(context, STORAGE_CACHE + Util.getUrlMD5Safe(scope))
                    .getObject(key, new CacheInfoSerializer(), StorageType.DEFAULT);
        } catch (Throwable tr) {
            if (KNBWebManager.isDebug()) {
                Log.i(TAG, null, tr);
            }
        }
        return null;
    }

    void removeCacheInfo(String scope, String key) {
        try {
            final Context context = KNBRuntime.getRuntime().getContext();
            CIPStorageCenter
                    .instance(context, STORAGE_CACHE + Util.getUrlMD5Safe(scope))
                    .remove(key, StorageType.DEFAULT);
        } catch (Throwable tr) {
            if (KNBWebManager.isDebug()) {
                Log.i(TAG, null, tr);
            }
        }
    }

    /**
     * Clears the whole per-scope store, dropping every cache record of that scope at once.
     */
    void removeAllScopeCacheInfo(String scope) {
        try {
            Context context = KNBRuntime.getRuntime().getContext();
            CIPStorageCenter
                    .instance(context, STORAGE_CACHE + Util.getUrlMD5Safe(scope))
                    .clear();
        } catch (Throwable tr) {
            if (KNBWebManager.isDebug()) {
                Log.i(TAG, null, tr);
            }
        }
    }

    /**
     * Stores under cacheInfo.key in the store chosen by cacheInfo.scope. Returns the storage
     * result, or false if anything throws.
     */
    boolean saveCacheInfo(CacheInfo cacheInfo) {
        try {
            final Context context = KNBRuntime.getRuntime().getContext();
            return CIPStorageCenter
                    .instance(context, STORAGE_CACHE + Util.getUrlMD5Safe(cacheInfo.scope))
                    .setObject(cacheInfo.key, cacheInfo, new CacheInfoSerializer(), StorageType.DEFAULT);
        } catch (Throwable tr) {
            if (KNBWebManager.isDebug()) {
                Log.i(TAG, null, tr);
            }
        }
        return false;
    }
}
