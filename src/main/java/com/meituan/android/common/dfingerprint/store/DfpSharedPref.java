package com.meituan.android.common.dfingerprint.store;

import android.content.Context;

import com.meituan.android.common.dfingerprint.interfaces.IDFPManager;

/**
 * The fingerprint id kept in the app's preferences ("sec_dfp_settings"): the id, its expiry time
 * and when the id stores were last brought in line.
 */
public class DfpSharedPref extends BaseSharedPref {
    private static volatile DfpSharedPref sInstance;

    public DfpSharedPref(Context context) {
        super(context, "sec_dfp_settings");
    }

    /** The process's one instance, or null while the manager has no context. */
    public static DfpSharedPref getInstance(IDFPManager manager) {
        if (sInstance == null && manager != null && manager.getContext() != null) {
            synchronized (DfpSharedPref.class) {
                if (sInstance == null) {
                    sInstance = new DfpSharedPref(manager.getContext());
                }
            }
        }
        return sInstance;
    }

    public String getDfp() {
        return readString("dfp_id");
    }

    public boolean saveDfp(String dfp) {
        return writeString("dfp_id", dfp);
    }

    public long getExpireTime() {
        return readLong("dfp_exp_time");
    }

    public void setExpireTime(long expireTime) {
        writeLong("dfp_exp_time", expireTime);
    }

    /** When the stores were last synced (ms), 0 if never. */
    public long getLastSyncTime() {
        long time = readLong("dfp_sync_time");
        return time == -1 ? 0 : time;
    }

    public void setLastSyncTime(long time) {
        writeLong("dfp_sync_time", time);
    }
}
