/*
 * Builds a readable guess of which component started this process. Checks run in the order
 * activity, service, provider, and the first non-empty answer wins. If all three are empty, a
 * receiver is reported by elimination. A null context, a missing ActivityManager and any exception
 * come back as descriptive strings rather than a throw.
 */
package com.dianping.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.dianping.util.AppUtils;
import com.meituan.android.paladin.b;

import java.util.List;

public class StartInfo {

    static {
        b.a("55faf60e4fa8faedb03e8cf9f8de0b95");
    }

    public static String getStartSource(Context context) {
        // Returns a message string rather than null or an exception.
        if (context == null) return "context == null";

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (am == null) return "ActivityManager == null";

            String ret = getStartActivity(am, context);
            if (TextUtils.isEmpty(ret))
                ret = getStartService(am, context);
            if (TextUtils.isEmpty(ret))
                ret = getStartProvider(am, context);
            // No receiver is actually looked up; this is only the fallback label.
            if (TextUtils.isEmpty(ret))
                ret = "Start by: Receiver: ";

            return ret;
        } catch (Exception e) {
            // Returns the exception text plus its top stack frame, when one is available.
            if (e.getStackTrace() != null && e.getStackTrace().length > 0)
                return e.toString() + e.getStackTrace()[0].toString();
            return e.toString();
        }
    }


    private static String getStartService (ActivityManager am, Context context) {
        // Scans up to 200 running services and reports the first one whose process equals the name
        // AppUtils.getProcessName gives for this context.
        List<ActivityManager.RunningServiceInfo> serviceInfos = am.getRunningServices(200);
        if (serviceInfos != null && serviceInfos.size() > 0) {
            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
                if (AppUtils.getProcessName(context).equals(serviceInfo.process))
                    return "Start by: Service: " + serviceInfo.service;
            }
        }
        return "";
    }

    private static String getStartProvider (ActivityManager am, Context context) {
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                // Only the first matching process is examined. A provider-in-use reason returns
                // that component, and any other reason ends the search with an empty string.
                if (AppUtils.getProcessName(context).equals(processInfo.processName)) {
                    if (processInfo.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_PROVIDER_IN_USE) {
                        return "Start by: Provider: " + processInfo.importanceReasonComponent;
                    } else
                        return "";
                }
            }
        }
        return "";
    }


    private static String getStartActivity (ActivityManager am, Context context) {
        String topActivity = null;
        // Only the top task is read. It counts when its top activity's package name equals this
        // process's name.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
        if (taskInfos != null && taskInfos.size() > 0) {
            ActivityManager.RunningTaskInfo taskInfo = taskInfos.get(0);
            if (AppUtils.getProcessName(context).equals(taskInfo.topActivity.getPackageName()))
                topActivity = taskInfo.topActivity.toString();
        }

        if (topActivity != null) {
            // An activity is reported only if getRecentTasks also returns at least one entry.
            List<ActivityManager.RecentTaskInfo> recentTaskInfos = am.getRecentTasks(1, 1);
            if (recentTaskInfos != null && recentTaskInfos.size() > 0)
                return "Start by: Activity: " + topActivity;
        }

        return "";
    }
}
