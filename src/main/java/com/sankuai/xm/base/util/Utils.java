/*
 * Checks permissions for the running process: each helper asks the Context whether a named
 * permission is granted to this process's pid and uid.
 */
package com.sankuai.xm.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class Utils {

    /**
     * 检查权限
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        // An empty or null permission name is rejected with IllegalArgumentException before the
        // Context is queried.
        if (TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkSelfAudioRecordPermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkSelfCameraPermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.CAMERA);
    }

    public static boolean checkSelfPhoneStatePermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean checkSelfStoragePermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
