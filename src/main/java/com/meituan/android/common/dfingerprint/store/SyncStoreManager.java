/*
 * Keeps a device identifier and its expire time in several stores at once, and reads them back in
 * priority order. Each handler loads and saves both values in one place: a DfpSharedPref
 * singleton, Settings.System keys, or a DfpFileStore file built with the manager's cypher. The
 * manager caches the current id and expire time. A set call writes through every handler, and a
 * get call returns the cache or the first handler that has a usable value. Handlers must be added
 * with addIdHandler and ordered with sortHandlers before the first read, so that higher priority
 * stores are tried first. Before writing, each handler reloads its stored value and writes only
 * when nothing is stored, or when override is on and the new value differs.
 */
package com.meituan.android.common.dfingerprint.store;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.meituan.android.common.dfingerprint.interfaces.IDFPManager;
import com.meituan.android.common.dfingerprint.utils.Permissions;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;
import com.meituan.android.paladin.b;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class SyncStoreManager {

    /**
     * Null means the id is not yet resolved. Once getDfpId or setDfpId sets it, the id is returned
     * without reading any handler.
     */
    private String currentId = null;
    /**
     * -1 marks an unknown expire time, the same value the handlers use for "nothing stored".
     */
    private Long currentExp = -1L;
    /**
     * Kept in insertion order until sortHandlers runs. Both getters walk the list front to back.
     */
    private List<DfpIdHandler> handlers = new LinkedList<>();

    private IDFPManager mDfpManager = null;

    static {
        b.a("9c9d80a3d1a98a5c98274dbd7070c010");
    }

    /**
     * Priority 4, the highest of the three handlers, so it is read first after sorting. Every call
     * resolves DfpSharedPref through the manager's singleton.
     */
    public static class SharedPrefSaveIdHandler extends DfpIdHandler {
        private IDFPManager mDfpManager;

        public SharedPrefSaveIdHandler(IDFPManager manager, boolean isOverride) {
            this.mDfpManager = manager;
            this.mIsOverride = isOverride;
            this.priority = 4;
            this.name = "sharedpref";
        }

        @Override
        public boolean saveId(String dfpId) {
            try {
                // Refreshes the inherited id field that the check below tests. Example: with "A"
                // stored and no override, saving "B" returns false. With override on, "B" is
                // written, but saving "A" again still returns false.
                loadId();
                // keep a stored id unless overriding it with a different one
                if (!TextUtils.isEmpty(id) && (!mIsOverride || id.equals(dfpId))) {
                    return false;
                }
                if (mDfpManager == null) {
                    return false;
                }
                DfpSharedPref pref = DfpSharedPref.getInstance(mDfpManager);
                return pref.saveDfp(dfpId);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public String loadId() {
            try {
                if (mDfpManager == null) {
                    // Returns "" rather than null when there is no manager, no stored value or an
                    // exception, although the id field itself may be left null.
                    return "";
                }
                id = DfpSharedPref.getInstance(mDfpManager).getDfp();
                if (id == null) {
                    return "";
                } else {
                    return id;
                }
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        public long loadExpireTime() {
            try {
                if (mDfpManager == null) {
                    // Without a manager, or after an exception, the last exp loaded is returned,
                    // which starts at -1.
                    return exp;
                }
                DfpSharedPref pref = DfpSharedPref.getInstance(mDfpManager);
                exp = pref.getExpireTime();
            } catch (Exception e) {
                return exp;
            }
            return exp;
        }

        @Override
        public boolean saveExpireTime(long expTime) {
            try {
                // Reloads exp so the keep-or-override check tests the stored value, not a stale
                // one.
                loadExpireTime();
                // keep a stored expire time unless overriding it with a different one
                if (exp != -1 && (!mIsOverride || (exp == expTime))) {
                    return false;
                }
                if (mDfpManager == null) {
                    return false;
                }
                DfpSharedPref.getInstance(mDfpManager).setExpireTime(expTime);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Priority 2, the lowest, so it is read last. The id and expire time live in Settings.System
     * under the two keys given by the caller. Writes there need the WRITE_SETTINGS grant, and a
     * refusal throws and is caught as false.
     */
    public static class SettingSaveIdHandler extends DfpIdHandler {

        private final String mIdKey;
        private final String mExpKey;

        public SettingSaveIdHandler(Context context, boolean isOverride, String idKey, String expKey) {
            this.mIsOverride = isOverride;
            this.mContext = context;
            this.priority = 2;
            this.mIdKey = idKey;
            this.mExpKey = expKey;
            this.name = "setting";
        }

        @Override
        public boolean saveId(String id) {
            try {
                loadId();
                // keep a stored id unless overriding it with a different one
                if (!TextUtils.isEmpty(this.id) && (!mIsOverride || this.id.equals(id))) {
                    return false;
                }
                ContentResolver cr = mContext.getContentResolver();
                Settings.System.putString(cr, mIdKey, id);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public String loadId() {
            try {
                ContentResolver cr = mContext.getContentResolver();
                // Settings.System.getString gives null for a missing key, so this loadId can
                // return null, unlike the other two. An exception leaves the previous id in place.
                id = Settings.System.getString(cr, mIdKey);
            } catch (Exception e) {
            }
            return id;
        }

        @Override
        public long loadExpireTime() {
            try {
                ContentResolver cr = mContext.getContentResolver();
                // The getLong overload without a default throws SettingNotFoundException when the
                // key is missing or not a number. The exception is swallowed, so exp keeps its
                // previous value, starting at -1.
                exp = Settings.System.getLong(cr, mExpKey);
            } catch (Exception e) {
            }
            return exp;
        }

        @Override
        public boolean saveExpireTime(long expTime) {
            try {
                loadExpireTime();
                // keep a stored expire time unless overriding it with a different one
                if (exp != -1 && (!mIsOverride || (exp == expTime))) {
                    return false;
                }
                ContentResolver cr = mContext.getContentResolver();
                return Settings.System.putLong(cr, mExpKey, expTime);
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Priority 3. The id and expire time are entries under two JSON keys in one named file, and a
     * new DfpFileStore is built with the manager's cypher on each call.
     */
    public static class SdcardSaveIdHandler extends DfpIdHandler {
        private final String mFileName;
        private final String mIdJsonKey;
        private final String mExpJsonKey;
        private IDFPManager mDfpManager;

        public SdcardSaveIdHandler(IDFPManager manager, boolean isOverride, String fileName, String idJsonKey, String expJsonKey) {
            this.mDfpManager = manager;
            this.mFileName = fileName;
            this.mIdJsonKey = idJsonKey;
            this.mExpJsonKey = expJsonKey;
            this.mIsOverride = isOverride;
            this.priority = 3;
            this.name = "sdcard";
        }

        @Override
        public boolean saveId(String id) {
            loadId();
            // keep a stored id unless overriding it with a different one
            if (!TextUtils.isEmpty(this.id) && (!mIsOverride || this.id.equals(id))) {
                return false;
            }
            try {
                // Without the WRITE_EXTERNAL_STORAGE grant, saveId logs and returns false without
                // touching the file.
                boolean res = Permissions.isPermissionGranted(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, mDfpManager.getContext());
                if (!res) {
                    DFPLog.debug(DFPLog.TAG, "have no sdcard write permission");
                    return false;
                }
                DfpFileStore dfpFileStore = new DfpFileStore(mDfpManager.getCypher(), mFileName);
                if (dfpFileStore.set(mIdJsonKey, id)) {
                    DFPLog.debug(DFPLog.TAG, "sdcard store success");
                    return true;
                } else {
                    DFPLog.debug(DFPLog.TAG, "sdcard store failed");
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public String loadId() {
            try {
                DfpFileStore dfpFileStore = new DfpFileStore(mDfpManager.getCypher(), mFileName);
                id = dfpFileStore.get(mIdJsonKey);
            } catch (Exception e) {
                // On failure, "" is returned but the id field keeps whatever it held before.
                return "";
            }
            return id;
        }

        @Override
        public boolean saveExpireTime(long expTime) {
            loadExpireTime();
            // keep a stored expire time unless overriding it with a different one
            if (exp != -1 && (!mIsOverride || (exp == expTime))) {
                return false;
            }
            try {
                DfpFileStore dfpFileStore = new DfpFileStore(mDfpManager.getCypher(), mFileName);
                return dfpFileStore.set(mExpJsonKey, String.valueOf(expTime));
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public long loadExpireTime() {
            try {
                DfpFileStore dfpFileStore = new DfpFileStore(mDfpManager.getCypher(), mFileName);
                String expStr = dfpFileStore.get(mExpJsonKey);
                // An empty entry resets the exp field to -1 and returns it. An unparsable entry
                // falls to the catch, and the previous exp is kept.
                if (TextUtils.isEmpty(expStr)) {
                    // Example: an entry "5000" sets exp to 5000. An empty entry gives -1, which
                    // lets saveExpireTime write.
                    exp = -1;
                    return -1;
                } else {
                    exp = Long.valueOf(expStr);
                }
            } catch (Exception e) {
            }
            return exp;
        }
    }

    /**
     * A null manager leaves mDfpManager null, and checkInterval then always returns false.
     * Handlers carry their own manager or context.
     */
    public SyncStoreManager(IDFPManager context) {
        if (context != null) {
            this.mDfpManager = context;
        }
    }

    public synchronized void addIdHandler(DfpIdHandler handler) {
        this.handlers.add(handler);
    }

    /**
     * Sorts by descending priority because the comparator returns o2 - o1, giving sharedpref (4),
     * sdcard (3), setting (2). Collections.sort is stable, so handlers with equal priority keep
     * their insertion order.
     */
    public void sortHandlers() {
        Collections.sort(handlers, new Comparator<DfpIdHandler>() {
            @Override
            public int compare(DfpIdHandler o1, DfpIdHandler o2) {
                return o2.priority - o1.priority;
            }
        });
    }

    /**
     * Reads the last sync time through a new DfpSharedPref on each call and reports whether at
     * least four hours have passed since then.
     */
    public boolean checkInterval() {
        if (mDfpManager == null) {
            return false;
        }
        DfpSharedPref pref = new DfpSharedPref(mDfpManager.getContext());
        long lastTime = pref.getLastSyncTime();
        long currentTime = System.currentTimeMillis();
        // 1000 * 60 * 60 * 4 = 14,400,000 ms, which fits in an int. Because the test is >=, a gap
        // of exactly 14,400,000 ms returns true.
        if (currentTime - lastTime >= 1000 * 60 * 60 * 4) {
            return true;
        }

        return false;
    }

    /**
     * Stores the expire time through every registered handler.
     */
    public synchronized void setExpTime(long expTime) {
        // -1 is the "unknown" marker, so it is never sent to the stores and never replaces the
        // cache.
        if (expTime == -1)
            return;
        this.currentExp = expTime;
        // Each handler decides for itself whether to write, and a failure in one does not stop the
        // rest. Return values are dropped, so the caller cannot tell which stores accepted the
        // value.
        for (DfpIdHandler handle : handlers) {
            try {
                handle.saveExpireTime(currentExp);
            } catch (Exception e) {
                continue;
            }
        }
    }

    public synchronized Long getExpTime() {
        // The cache wins. Handlers are consulted only while it is -1. Example: if sharedpref gives
        // -1 and sdcard gives 5000, 5000 is cached and returned, and the setting handler is never
        // read.
        if (currentExp != -1) {
            return currentExp;
        }

        for (DfpIdHandler handler : handlers) {
            try {
                long exptime = handler.loadExpireTime();
                if (exptime == -1)
                    continue;
                currentExp = exptime;
                return currentExp;
            } catch (Exception e) {
                continue;
            }
        }
        // No handler had a value. The cache stays -1, so the next call searches again.
        return -1l;
    }

    /**
     * Returns the cached dfp, or the first non-empty one loaded by the handlers.
     */
    public synchronized String getDfpId() {
        if (currentId != null) {
            return currentId;
        }

        for (DfpIdHandler handler : handlers) {
            try {
                String id = handler.loadId();
                // Null and "" are both skipped, so a store holding an empty id counts as holding
                // nothing.
                if (TextUtils.isEmpty(id))
                    continue;
                currentId = id;
                return currentId;
            } catch (Exception e) {
                continue;
            }
        }
        // Returns "" rather than null, and currentId stays null so the next call searches the
        // handlers again.
        return "";
    }

    /**
     * Stores the dfp through every registered handler.
     */
    public synchronized void setDfpId(String id) {
        if (id == null || id.length() == 0)
            return;
        // The cache is set before any write, so getDfpId returns the new id even when every store
        // refuses it, for example when override is off and a different id is already stored.
        this.currentId = id;

        for (DfpIdHandler handler : handlers) {
            try {
                handler.saveId(this.currentId);
            } catch (Exception e) {
                continue;
            }
        }
    }

    /**
     * The id and exp fields hold the last values each subclass loaded: null or empty id and -1 exp
     * mean nothing is stored. compareTo puts higher priority first, like the comparator in
     * sortHandlers, and treats any non-handler object as equal. mContext is set only by the
     * setting handler, and mIsOverride decides whether a save may replace a different stored
     * value.
     */
    public static abstract class DfpIdHandler implements Comparable {
        Context mContext;
        boolean mIsOverride;
        int priority = 0;
        public String name = null;
        String id = null;
        long exp = -1l;

        public abstract String loadId();

        public abstract boolean saveId(String id);

        public abstract long loadExpireTime();

        public abstract boolean saveExpireTime(long expTime);

        @Override
        public int compareTo(Object co) {
            if (co instanceof DfpIdHandler)
                return ((DfpIdHandler) co).priority - this.priority;
            else
                return 0;
        }
    }
}
