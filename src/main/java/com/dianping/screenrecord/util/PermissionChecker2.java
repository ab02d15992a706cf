/*
 * Checks whether the app may draw overlay windows by asking the system's app-ops service through
 * reflection. On releases before Android 4.4 it reports the permission as granted without asking.
 * Any failure in the reflective lookup or call is reported as not granted.
 */
package com.dianping.screenrecord.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

public class PermissionChecker2 {

    static {
        com.meituan.android.paladin.b.a("f0c2b47797b28d71cb708f8813961f94");
    }

    /**
     * 在Android4.4之前，默认拥有悬浮窗权限；之后使用反射方式查看权限值检测权限。
     */
    public static boolean hasOverlayPermission(Context context) {
        // Op code 24 is passed unchanged to the reflective check; the Javadoc above names the
        // permission it is meant to cover.
        return checkAppOp(context, 24);
    }

    @TargetApi(19)
    private static boolean checkAppOp(Context context, int opType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            Class<?> clazz = AppOpsManager.class;
            Method checkOp = null;
            try {
                // The overload taking an int op code is looked up by reflection. If it is missing
                // or inaccessible on a given release, the exception is caught below and the check
                // answers false.
                checkOp = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // When the code is not handling an incoming IPC call, Binder.getCallingUid returns
                // this process's own uid, so the app's own uid and package name are checked.
                int result = (int) checkOp.invoke(appOpsManager, opType, Binder.getCallingUid(), context.getPackageName());
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                return false;
            }
        }
        // Below API 19 (KitKat) no check is made and the answer is always true.
        return true;
    }
}
