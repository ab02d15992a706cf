/*
 * Reports the external storage state. If the public Environment call throws, it reads the first
 * storage volume's state through reflection on StorageManager.
 */
package com.sankuai.xm.base.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.meituan.android.paladin.PaladinResources;

import java.lang.reflect.Method;

public class StorageHelper {
    static {
        PaladinResources.register("1c16e57f74c201222714f428396b30cc");
    }

    public static String getStorageState(Context context) {
        try {
            return Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
            // The reflective fallback can itself return null, so callers must accept a null state.
            return queryVolumeState(context);
        }
    }

    // Reads the state of the first storage volume via hidden StorageManager APIs.
    private static String queryVolumeState(Context context) {
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList", new Class[0]);
            Method getVolumeState = storageManager.getClass().getMethod("getVolumeState", new Class[]{String.class});
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            storageVolumeClazz.getMethod("isRemovable", new Class[0]);
            Method getPath = storageVolumeClazz.getMethod("getPath", new Class[0]);
            Object[] volumeList = (Object[]) getVolumeList.invoke(storageManager, new Object[0]);
            // Only the first volume is queried. An empty or null volume list gives null.
            if (volumeList == null || volumeList.length <= 0) {
                return null;
            }
            return (String) getVolumeState.invoke(storageManager, new Object[]{(String) getPath.invoke(volumeList[0], new Object[0])});
        } catch (Throwable t) {
            // Any missing hidden method, class or reflective failure gives null instead of an
            // exception.
            return null;
        }
    }
}
