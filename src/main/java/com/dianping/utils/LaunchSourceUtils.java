/*
 * Builds a text describing what brought the app's process up. getLaunchSource tries, in order, an
 * activity, a running service and a content provider in use, and falls back to a receiver label
 * when none of them matches. Each check compares an ActivityManager record with the name from
 * AppUtils.getProcessName. Failures come back as text too: a null context or manager gives a fixed
 * message, and an exception gives its string plus its first stack frame.
 */
package com.dianping.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class LaunchSourceUtils {
    static {
        com.meituan.android.paladin.b.a("55faf60e4fa8faedb03e8cf9f8de0b95");
    }

    /**
     * The result is never null. Every path ends in either a label or an error text.
     */
    public static String getLaunchSource(Context context) {
        String launchSource = null;
        if (context == null) {
            return "context == null";
        }

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null)
                return "ActivityManager == null";

            launchSource = findActivitySource(am, context);
            if (TextUtils.isEmpty(launchSource)) {
                launchSource = findServiceSource(am, context);
                if (TextUtils.isEmpty(launchSource))
                    launchSource = findProviderSource(am, context);
                if (TextUtils.isEmpty(launchSource))
                    launchSource = "Start by: Receiver: ";
            }
        } catch (Exception e){
            launchSource = e.toString();
            // Adding the top stack frame shows where the lookup threw.
            if (e.getStackTrace() != null && e.getStackTrace().length > 0){
                launchSource = launchSource + e.getStackTrace()[0].toString();
            }
        }

        return launchSource;
    }

    private static String findServiceSource(ActivityManager am, Context context) {
        // Scans up to 200 running services and returns the first one whose process equals this
        // process's name, or "" when none does.
        List rs = am.getRunningServices(200);
        if(rs != null && rs.size() > 0) {
            Iterator iterator = rs.iterator();
            while(iterator.hasNext()) {
                RunningServiceInfo serviceInfo = (RunningServiceInfo)iterator.next();
                if(com.dianping.util.AppUtils.getProcessName(context).equals(serviceInfo.process)) {
                    return "Start by: Service: " + serviceInfo.service;
                }
            }
        }

        return "";
    }

    private static String findProviderSource(ActivityManager am, Context context) {
        List l = am.getRunningAppProcesses();
        if(l != null) {
            Iterator iterator = l.iterator();
            while(iterator.hasNext()) {
                RunningAppProcessInfo info = (RunningAppProcessInfo)iterator.next();
                if(com.dianping.util.AppUtils.getProcessName(context).equals(info.processName)) {
                    // The first record for this process ends the scan either way. It counts as
                    // provider-started only when its importance reason is REASON_PROVIDER_IN_USE,
                    // and then names the component holding it.
                    return info.importanceReasonCode == RunningAppProcessInfo.REASON_PROVIDER_IN_USE ?
                            "Start by: Provider: " + info.importanceReasonComponent : "";
                }
            }
        }

        return "";
    }

    private static String findActivitySource(ActivityManager am, Context context) {
        // Looks only at the top task. Its top activity's package name is compared with the process
        // name, so this matches only when the process is named after the package. The recent-tasks
        // query then only needs to return something.
        List taskInfos = am.getRunningTasks(1);
        String runningActivity;
        if(taskInfos != null && taskInfos.size() > 0) {
            RunningTaskInfo task = (RunningTaskInfo)taskInfos.get(0);
            if(com.dianping.util.AppUtils.getProcessName(context).equals(task.topActivity.getPackageName())) {
                runningActivity = task.topActivity.toString();
            } else {
                runningActivity = null;
            }
        } else {
            runningActivity = null;
        }

        if(runningActivity != null) {
            List l = am.getRecentTasks(1, 1);
            if(l != null && l.size() > 0) {
                return "Start by: Activity: " + runningActivity;
            }
        }

        return "";
    }
}
