/*
 * Decides whether the app's own process is in the background by scanning the running process list
 * from ActivityManager. A null context or an unavailable list counts as background, and so does a
 * list with no process named after the package.
 */
package com.dianping.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class ProcessUtils {
    static {
        com.meituan.android.paladin.b.a("ceb59361d135f60b0b313a64bff33566");
    }

    public static boolean isAppInBackground(Context context) {
        if (context == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return true;
        }
        Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
        boolean z = true;
        // The last matching process decides: foreground (importance 100) means not in background
        while (it.hasNext()) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = it.next();
            if (runningAppProcessInfo.processName.equals(context.getPackageName())) {
                // 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND. Any other importance,
                // including visible or service states, counts as background.
                if (runningAppProcessInfo.importance != 100) {
                    z = true;
                    continue;
                }
                z = false;
            }
        }
        return z;
    }
}
