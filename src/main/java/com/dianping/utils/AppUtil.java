/*
 * Decides whether the app is in the background. It scans the processes ActivityManager reports for
 * one named like the package and checks whether that process's importance is foreground.
 */
package com.dianping.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.meituan.android.paladin.b;

import java.util.List;

public class AppUtil {
    static {
        b.a("ceb59361d135f60b0b313a64bff33566");
    }

    /**
     * App是否处于后台
     */
    public static boolean isAppBackground(final Context context) {
        // A null context, or a null process list, counts as background.
        if(context == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return true;
        }

        // the last process with this package's name decides the result
        boolean background = true;
        // If no process matches, background stays true.
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (info.processName.equals(context.getPackageName())) {
                background = info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return background;
    }
}
