/*
 * Checks and requests the camera and external-storage read/write permissions against an
 * Application context, where a null application counts as not granted and makes the request a
 * no-op.
 */
package com.dianping.bizcomponent.util;

import android.app.Application;

import com.dianping.util.PermissionCheckHelper;
import com.meituan.android.paladin.b;

public class BizJlaPermissionHelper {
    static {
        b.a("2afbfcd130a0cdce8e1360c373a16869");
    }

    /**
     * Static synchronized, so concurrent checks serialize on the class lock; the request method
     * below is not synchronized.
     */
    public static synchronized boolean hasStorageCameraPermission(Application application) {
        if (application == null) {
            return false;
        }
        boolean hasCameratPermission = PermissionCheckHelper.isPermissionGranted(application, "android.permission.CAMERA");
        boolean hasStoragePermission = PermissionCheckHelper.isPermissionGranted(application, "android.permission.WRITE_EXTERNAL_STORAGE");
        boolean hasReadStoragePermission = PermissionCheckHelper.isPermissionGranted(application, "android.permission.READ_EXTERNAL_STORAGE");
        // True only when all three permissions are granted; any single denial gives false.
        return  hasCameratPermission && hasStoragePermission && hasReadStoragePermission;
    }

    public static void requestStorageCameraPermission(Application application, PermissionCheckHelper.PermissionCallbackListener callbackListener) {
        if (application == null) {
            return;
        }
        // The second array lines up by index with the permissions, so only the write-storage entry
        // gets explanatory text and the other two get empty strings.
        PermissionCheckHelper.instance().requestPermissions(application, 425, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"}, new String[]{"要允许存储和相机权限", "", ""}, callbackListener);
    }
}
