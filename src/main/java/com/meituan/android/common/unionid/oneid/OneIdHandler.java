package com.meituan.android.common.unionid.oneid;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.unionid.TomDigest;
import com.meituan.android.common.unionid.oneid.cache.DpidCallback;
import com.meituan.android.common.unionid.oneid.cache.OneIdSharePref;
import com.meituan.android.common.unionid.oneid.cache.OneIdStorage;
import com.meituan.android.common.unionid.oneid.util.AppUtil;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's one id (the dpid the app reports with). It is kept in the SDK's preferences; the
 * first time it is asked for, it is made from the device's ids (uuid, android id, serial, Wi-Fi
 * MAC, channel), so the same device gets the same id. Listeners hear each new id.
 */
public class OneIdHandler {

    private static volatile OneIdHandler sInstance;

    private final Context context;
    private final List<DpidCallback> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean initialized;

    private OneIdHandler(Context context) {
        this.context = AppUtil.getAppContext(context);
    }

    public static OneIdHandler getInstance(Context context) {
        if (sInstance == null) {
            synchronized (OneIdHandler.class) {
                if (sInstance == null) {
                    sInstance = new OneIdHandler(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Sets the SDK up: this app's appid is made once (kept in preferences, with a copy on shared
     * storage, from which it is taken back when the preferences were cleared).
     */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        OneIdSharePref pref = OneIdSharePref.getInstance(context);
        if (TextUtils.isEmpty(pref.getLocalAppid())) {
            String appid = OneIdStorage.getAppIdBySdcard();
            if (TextUtils.isEmpty(appid)) {
                appid = UUID.randomUUID().toString().replace("-", "");
                OneIdStorage.saveAppIdToSdcard(appid);
            }
            pref.setLocalAppid(appid);
        }
        initialized = true;
    }

    public void registerChangeListener(DpidCallback listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterChangeListener(DpidCallback listener) {
        listeners.remove(listener);
    }

    /**
     * The device's one id: the stored one, or, when there is none, one made from the given device
     * ids, stored and told to the listeners. Null when none of the ids is known.
     */
    public String getOneIdByDpid(String uuid, String androidId, String serial, String wifiMac, String channel) {
        OneIdSharePref pref = OneIdSharePref.getInstance(context);
        String stored = pref.getOneId();
        if (!TextUtils.isEmpty(stored)) {
            return stored;
        }
        if (TextUtils.isEmpty(uuid) && TextUtils.isEmpty(androidId) && TextUtils.isEmpty(serial)
                && TextUtils.isEmpty(wifiMac)) {
            return null;
        }
        String made;
        synchronized (this) {
            stored = pref.getOneId();
            if (!TextUtils.isEmpty(stored)) {
                return stored;
            }
            made = TomDigest.getStringMd5(nonNull(uuid) + "|" + nonNull(androidId) + "|" + nonNull(serial)
                    + "|" + nonNull(wifiMac) + "|" + nonNull(channel));
            pref.setOneId(made);
        }
        for (DpidCallback listener : listeners) {
            listener.call(made);
        }
        return made;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
