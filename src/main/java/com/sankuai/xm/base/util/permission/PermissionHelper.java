package com.sankuai.xm.base.util.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;

/**
 * Runs a task when every permission asked for is held; otherwise hands the missing ones to the
 * callback, which asks for them.
 */
public class PermissionHelper {

    public static void checkPermissions(Context context, String[] permissions, Runnable executable, PermissionCallback callback) {
        if (context == null || permissions == null || permissions.length == 0) {
            if (executable != null) {
                executable.run();
            }
            return;
        }
        ArrayList<String> pending = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    pending.add(permission);
                }
            }
        }
        if (pending.isEmpty()) {
            if (executable != null) {
                executable.run();
            }
        } else if (callback != null) {
            callback.setPendingPermissions(pending);
            callback.run();
        }
    }
}
