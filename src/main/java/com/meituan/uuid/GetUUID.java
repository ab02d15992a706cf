package com.meituan.uuid;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;

import java.util.UUID;

/**
 * The device's uuid: made once (a random UUID) and kept in the uuid store, so every later call,
 * in any process, answers the same.
 */
public class GetUUID {

    private static final GetUUID INSTANCE = new GetUUID();
    private static final String STORE = "oneid_shared_oneid";
    private static final String KEY = "uuid";

    private GetUUID() {
    }

    public static GetUUID getInstance() {
        return INSTANCE;
    }

    public synchronized String getUUID(Context context) {
        CIPStorageCenter store = CIPStorageCenter.getInstance(context, STORE, 2);
        String uuid = store.getString(KEY, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            store.putString(KEY, uuid);
        }
        return uuid;
    }

    /** The uuid already kept, without making one ("" when none is kept yet). */
    public String loadUUIDFromLocalCacheInstant(Context context) {
        return CIPStorageCenter.getInstance(context, STORE, 2).getString(KEY, "");
    }
}
