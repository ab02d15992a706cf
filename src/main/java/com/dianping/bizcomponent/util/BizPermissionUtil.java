/*
 * Checks and requests the camera and external storage read and write permissions through
 * PermissionCallbacks. hasPermissions is synchronized and returns true only when all three
 * permissions are granted, and false for a null application. requestPermissions does nothing for a
 * null application and otherwise asks for the same three permissions in one request.
 */
package com.dianping.bizcomponent.util;

import android.Manifest;
import android.app.Application;

import com.dianping.util.PermissionCallbacks;
import com.meituan.android.paladin.b;

public class BizPermissionUtil {
    static {
        b.a("2afbfcd130a0cdce8e1360c373a16869");
    }

    public synchronized static boolean hasPermissions(Application application) {
        if (application == null) {
            return false;
        }

        // permissionNeed holds the result and stays true only if camera, write and read
        // permissions are all granted.
        boolean permissionNeed = true;

        // 判断相机和读写权限
        boolean cameraGranted = PermissionCallbacks.hasPermission(application, Manifest.permission.CAMERA);
        boolean writeGranted = PermissionCallbacks.hasPermission(application,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean readGranted = PermissionCallbacks.hasPermission(application,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!cameraGranted || !writeGranted || !readGranted) {
            permissionNeed = false;
        }

        return permissionNeed;
    }

    /**
     * 请求相应权限
     */
    public static void requestPermissions(Application activity, PermissionCallbacks.PermissionCallback callback) {
        if (activity == null) {
            return;
        }

        // All three permissions go in a single request, and the outcome is delivered to the given
        // callback.
        PermissionCallbacks.getInstance().requestPermissions(activity, 425, new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA},
                new String[]{"要允许存储和相机权限", "", ""}, callback);
    }
}
