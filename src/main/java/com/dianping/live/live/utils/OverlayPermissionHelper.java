/*
 * Decides whether to prompt for the draw-over-other-apps permission.
 */
package com.dianping.live.live.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Desc： 需要申请悬浮窗权限辅助类
 */
public class OverlayPermissionHelper {

    /**
     * 是否需要申请系统悬浮窗权限
     *
     * @return true 表示 需要弹窗
     */
    public static boolean needsOverlayPermission(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        if (Settings.canDrawOverlays(context)) return false;
        // Without the permission, M and N still return false; only versions above N ask for it.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.N;
    }
}
