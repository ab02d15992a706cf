/*
 * Reports whether the app holds a given permission, returning false instead of throwing on any
 * failure.
 */
package com.meituan.android.common.utils.mtguard;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import com.meituan.android.common.dfingerprint.utils.log.DFPLog;
import com.meituan.android.paladin.b;

public class Permissions {
    static {
        b.a("c9ef5624656e5659a78a45908cac8bf8");
    }

    public static boolean isPermissionGranted(String permission, Context context) {

        try {
            // On API 23+ with a target SDK of at least 23, the context's own check is used;
            // otherwise PermissionChecker decides. A result of 0 means PERMISSION_GRANTED.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (context.getApplicationContext().getApplicationInfo().targetSdkVersion >= 23 ? context.checkSelfPermission(permission) == 0 : PermissionChecker.checkSelfPermission(context, permission) == 0) : PermissionChecker.checkSelfPermission(context, permission) == 0;
        } catch (Throwable e) {
            DFPLog.error(e);
            return false;
        }
    }
}
