/*
 * Static helpers for screen recording: a process-wide recording flag, lookups of whether the
 * recording-related services appear among the running services, a cache directory path, screen
 * metrics and a duration formatter. The service checks match class names given as strings, so
 * renaming a service class without updating these strings makes its check always return false. The
 * recording flag is a plain static field with no locking, shared by every caller in the process.
 */
package com.dianping.screenrecord.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dianping.app.DPApplication;

import java.io.File;
import java.util.List;

public class RecordUtils {
    private static boolean recording;

    static {
        com.meituan.android.paladin.b.a("b03a538d721a34a575c38e111ca632be");
    }

    /**
     * Returns the last value passed to setRecording, or false if it was never called.
     */
    public static boolean getRecording() {
        return recording;
    }

    public static void setRecording(boolean recording) {
        RecordUtils.recording = recording;
    }

    /**
     * The three wrappers lock on the class object, but isServiceRunning itself does not, so calls
     * made to it directly are not serialized with them.
     */
    public static synchronized boolean isRecordServiceRunning(Context context) {
        return isServiceRunning(context, "com.dianping.screenrecord.service.RecordService");
    }

    public static synchronized boolean isFeedBackServiceRunning(Context context) {
        return isServiceRunning(context, "com.dianping.screenrecord.service.FeedBackService");
    }

    public static synchronized boolean isFloatingButtonServiceRunning(Context context) {
        return isServiceRunning(context, "com.dianping.screenrecord.service.RecordFloatingButtonService");
    }

    /**
     * Returns true only if some running service's class name equals serviceName exactly. An empty
     * or null list and any exception thrown during the lookup all yield false.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service the system will report, so a match
            // is not missed because of a list cap.
            List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
            if (serviceInfos == null || serviceInfos.size() <= 0) {
                return false;
            }
            for (int i = 0, l = serviceInfos.size(); i < l; i++) {
                if (serviceInfos.get(i).service.getClassName().toString().equals(serviceName)) {
                    isRunning = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return isRunning;
    }

    public static String getCachePath() {
        String cachePatah;
        // External cache is used when external storage is mounted or is not removable; otherwise
        // internal cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePatah = DPApplication.instance().getExternalCacheDir().getPath();
        } else {
            cachePatah = DPApplication.instance().getCacheDir().getPath();
        }
        // A trailing separator is added so callers can append a file name directly, for example
        // ".../cache/" + "a.mp4".
        return cachePatah + File.separator;
    }

    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) DPApplication.instance().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Takes milliseconds and truncates to whole seconds. For example, 3,725,000 ms gives 3725 s,
     * so h=1, left=125, m=2 and s=5, and the result is "01时02分05秒".
     */
    public static String formatDuration(long duration) {
        duration = duration / 1000;
        long h = duration / 3600;
        long left = duration % 3600;
        long m = left / 60;
        long s = left % 60;

        String temp_h;
        String temp_m;
        String temp_s;

        // Each part is zero-padded to two digits; hours of 100 or more are printed in full.
        if (h < 10)
            temp_h = "0" + h;
        else
            temp_h = "" + h;

        if (m < 10)
            temp_m = "0" + m;
        else
            temp_m = "" + m;

        if (s < 10)
            temp_s = "0" + s;
        else
            temp_s = "" + s;

        String result = "";
        // With no hours the hour part is dropped, for example 65,000 ms gives "01分05秒".
        if (temp_h.equals("00")) {
            result = temp_m + "分" + temp_s + "秒";
        } else {
            result = temp_h + "时" + temp_m + "分" + temp_s + "秒";
        }

        return result;
    }
}
