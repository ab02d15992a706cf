/*
 * Keeps a per-user message version counter that is raised when the login layer reports a device
 * change. The value sits in an in-memory map keyed by uid and is persisted to shared preferences
 * under a key suffixed with the uid. Reads fall back to preferences on a cache miss, and access
 * goes through a lazily created singleton.
 */
package com.sankuai.xm.im;

import android.content.SharedPreferences;
import android.util.LongSparseArray;

import com.meituan.android.paladin.Paladin;
import com.sankuai.xm.base.Prefs;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.monitor.Monitor2;

/**
 * 端消息版本管理类，用于切换设备时的版本处理
 */
public class VersionManager {

    private LongSparseArray<Long> versionCache = new LongSparseArray<>();

    static {
        Paladin.record("31c5792d9638503c49b3d5e5e75b9cbb");
    }

    private VersionManager() {

    }

    public long getMsgVersion() {
        final long uid = com.sankuai.xm.login.LoginManager.getInstance().getUid();

        Long version = versionCache.get(uid);
        // uid 0 skips the preferences read; a missing or -1 cache entry reads preferences, where
        // an absent key yields -1.
        if ((version == null || version == -1)&& uid != 0) {
            // The value read is not put into versionCache, so each cache miss reads preferences
            // again.
            version = Prefs.getPreferences().getLong("XM_MESSAGE_VERSION_" + uid, -1L);
        }
        // Missing or negative values become 0, so the first call for a new user returns 0.
        return version != null && version >= 0 ? version : 0;
    }

    public void incrementMsgVersion() {
        final long current = getMsgVersion();
        final long uid = com.sankuai.xm.login.LoginManager.getInstance().getUid();
        if (com.sankuai.xm.login.LoginManager.getInstance().isDeviceChanged()) {
            // current is already at least 0, so a stored 4 becomes 5, and a new user goes from 0
            // to 1.
            long update = current < 0 ? 0 : current;
            update++;
            // The cache is set before persisting, so getMsgVersion serves the new value from
            // memory.
            versionCache.put(uid, update);
            SharedPreferences.Editor editor = Prefs.getPreferences().edit();
            if (editor != null) {
                Prefs.apply(editor.putLong("XM_MESSAGE_VERSION_" + uid, update));
            }

            Monitor2.reportCategoryEvent("switch_device", "msg", com.sankuai.xm.login.LoginManager.getInstance().getSession().getDeviceId());
            IMLog.warn("VersionManager::DeviceChange, updateMsgVersion:" + update);
        }
    }

    public static VersionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        final static VersionManager INSTANCE = new VersionManager();
    }
}
