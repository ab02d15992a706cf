package com.dianping.bizcomponent.util;

import android.Manifest;
import android.content.Context;

import com.dianping.util.PermissionCallbacks;
import com.dianping.util.PermissionCheckHelper;

/**
 * The permissions the camera components need: the camera, and reading and writing storage (for the
 * photos taken), in that order.
 */
public class PermissionUtils {

    private static final int REQUEST_CODE = 0x5a1;

    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean hasPermissions(Context context) {
        for (String permission : PERMISSIONS) {
            if (!PermissionCheckHelper.isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the three permissions; the callback gets their results in the same order.
     */
    public static void requestPermissions(Context context, PermissionCallbacks.PermissionCallback callback) {
        PermissionCallbacks.getInstance().requestPermissions(context, REQUEST_CODE, PERMISSIONS,
                new String[]{"拍照需要使用相机", "保存照片需要读取存储", "保存照片需要写入存储"}, callback);
    }
}
