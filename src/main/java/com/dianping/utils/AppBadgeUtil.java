/*
 * Builds a single badge-count broadcast from the package manager's launch intent and sends it with
 * the app's package and, when found, the class name of its launcher activity.
 */
package com.dianping.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The number shown on the app's launcher icon, set through the launchers' badge broadcast.
 */
public class AppBadgeUtil {

    public static void setBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // A negative count is sent as 0: 5 stays 5, -3 becomes 0.
        intent.putExtra("badge_count", Math.max(0, count));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // Without a launch activity the class-name extra is left out, so the broadcast carries
        // only the count and the package.
        if (component != null) {
            intent.putExtra("badge_count_class_name", component.getClassName());
        }
        context.sendBroadcast(intent);
    }
}
