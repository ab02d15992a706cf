package com.meituan.uuid;

import android.content.Context;

/**
 * Keeps a found or new uuid as this app's own: in its preferences and its readable uuid file.
 */
public class UUIDSaveManager {

    private static final UUIDSaveManager INSTANCE = new UUIDSaveManager();

    private UUIDSaveManager() {
    }

    public static UUIDSaveManager getInstance() {
        return INSTANCE;
    }

    public synchronized void saveToCurrentApp(Context context, String uuid) {
        UUIDHelper.saveToSelf(context, uuid);
        UUIDHelper.saveToGlobalFile(context, uuid);
    }
}
