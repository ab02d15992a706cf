/*
 * Checks a runtime permission in two stages: first the standard self-permission check through
 * ContextCompat, then, only if that passes, the app-ops mode for the same permission. A permission
 * counts as granted only when both stages agree. The app-ops stage leans toward granting whenever
 * it cannot decide.
 */
package com.dianping.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    static {
        b.a("fc7aeede97ee0355a5855bb5f1e4d1c4");
    }

    /**
     * 运行时权限检测
     * <p>
     * 使用应用的AppOps判断应用是否在运行时被拒绝授权
     *
     * @param permission 需要检测的权限类型
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        // A null context or an empty permission name returns false without running either check.
        if (context == null || TextUtils.isEmpty(permission)) {
            Log.d(TAG, "runtime permission check params error");
            return false;
        } else {
            boolean permissionGranted = false;
            int appResult = PackageManager.PERMISSION_DENIED;
            try {

                //根据系统版本从某个时间点后，双保险，先根据ContextCompat方式验证一次，然后如果认为是允许这个权限的，则交给AppOpsManager再验证一次
                appResult = ContextCompat.checkSelfPermission(context, permission);
            } catch (Exception e) {
                // If the check throws, the outcome is chosen by OS level: denied on M (API 23) and
                // later, and granted below M, where permissions are granted at install time.
                appResult = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            }
            permissionGranted = (appResult == PackageManager.PERMISSION_GRANTED);
            if (permissionGranted) {
                //如果根据ContextCompat判断有这个权限，则直接给AppOpsManager方式判断有没有
                return checkOpsPermission(context, permission);
            } else {
                //如果根据ContextCompat判断没有这个权限，则直接这个方法的结果是没有这个权限
                return permissionGranted;
            }
        }
    }

    /**
     * 根据AppOpsManager方式判断时候真的有这个权限
     */
    private static boolean checkOpsPermission(Context context, String permission) {
        // Below M this stage always returns true, so the ContextCompat result alone decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (ops == null) {
                    return true;
                } else {
                    String op = AppOpsManager.permissionToOp(permission);
                    // A permission with no matching app op (permissionToOp gives null) is treated
                    // as allowed. A missing AppOpsManager and any Throwable are treated the same
                    // way.
                    if (op == null) {
                        return true;
                    } else {
                        int result = ops.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
                        // Only MODE_ALLOWED passes; ignored, errored and default modes all yield
                        // false.
                        if (result == AppOpsManager.MODE_ALLOWED) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Throwable t) {
                return true;
            }
        } else {
            return true;
        }
    }
}
