/*
 * Runs one of two callbacks depending on whether the app already holds a set of permissions. On
 * API 23 and later it checks each permission for this process and hands any missing ones to the
 * denied task, and on earlier versions it runs the granted task directly. It never requests
 * permissions itself.
 */
package com.sankuai.xm.ui.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;

public class PermissionUtils {
    public static void handlePermission(Context ctx, final String[] permissions, final Runnable grantedTask, final PermissionDeniedTask deniedTask) {
        // With a null or empty permission array, or a null task, neither task runs.
        if (permissions == null || permissions.length == 0 || grantedTask == null || deniedTask == null) {
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            final ArrayList<String> needPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (ctx.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    needPermissions.add(permission);
                }
            }

            // The granted task runs only when every listed permission is held; if even one is
            // missing, the denied task gets just the missing names.
            if (needPermissions.isEmpty()) {
                grantedTask.run();
            } else {
                deniedTask.setNeedGrantedPermissions(needPermissions);
                deniedTask.run();
            }
        }else {
            grantedTask.run();
        }
    }
}
