/*
 * Reports device resource conditions. It says whether total RAM is at most 1024 MB, read from
 * /proc/meminfo and cached after the first call. It also reports whether ActivityManager currently
 * flags low memory and whether the active network is connected. An unreadable or implausible
 * memory total counts as not low-RAM.
 */
package com.sankuai.ehcore.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.support.annotation.RequiresPermission;
import android.util.Log;

import com.sankuai.ehcore.tools.EhLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Memory相关的帮助类。
 */

public final class MemoryUtils {
    static {
        com.meituan.android.paladin.b.a("8394b355b7ba32da639d68e094544d13");
    }

    private MemoryUtils() {

    }

    /**
     * Null means not yet computed. Two threads on first use may both read the file; whichever
     * write lands leaves the same answer.
     */
    private static volatile Boolean lowMemoryCache;

    /**
     * 当前设备RAM是否过小
     */
    public static boolean isLowMemoryDevice() {
        if (lowMemoryCache == null) {
            lowMemoryCache = isLowRamDevice();
        }

        return lowMemoryCache.booleanValue();
    }


    /**
     * 当前内存是否过低。
     */
    public static boolean isSystemLowMemory(Context ctx) {
        // If the service is unavailable, the fresh MemoryInfo is returned unfilled, so lowMemory
        // is false.
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(info);
        }
        return info.lowMemory;
    }

    private static int readTotalMemoryKb() {
        int TOTAL_POS = 1;
        String TOTAL_RE = "^MemTotal:\\s+([0-9]+) kB$";
        Pattern totalFormat = Pattern.compile(TOTAL_RE);

        // Disk reads on the calling thread are permitted for this method; the finally block
        // restores the previous policy even when reading throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try (FileReader fileReader = new FileReader("/proc/meminfo");
             BufferedReader reader = new BufferedReader(fileReader)) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = totalFormat.matcher(line);
                // The first MemTotal line decides. For example, "MemTotal:  3882000 kB" returns
                // 3882000. Values of 1024 kB or less are treated as bogus and return 0.
                if (m.find()) {
                    int totalKilobytes = Integer.parseInt(m.group(TOTAL_POS));
                    // sanity check
                    if (totalKilobytes <= 1024) {
                        Log.w("SysUtils", "Invalid /proc/meminfo total size in kB: " + m.group(TOTAL_POS));
                        return 0;
                    } else {
                        return totalKilobytes;
                    }
                }
            }
            Log.w("SysUtils", "/proc/meminfo lacks a MemTotal entry?");
        } catch (Exception e) {
            EhLogger.logError(e.getMessage());
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        return 0;
    }

    private static boolean isLowRamDevice() {
        int totalMemoryKb = readTotalMemoryKb();
        // Zero means the total could not be read, which is reported as not low-RAM.
        if (totalMemoryKb <= 0) {
            return false;
        }
        // Integer division: 1049599 kB gives 1024 MB, which counts as low; 1049600 kB gives 1025
        // MB, which does not.
        int totalMemoryMb = totalMemoryKb / 1024;
        return totalMemoryMb <= 1024;
    }

    /**
     * 判断当前网络是否可用。
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // Requires both isConnected and the CONNECTED state; no active network returns false.
            if (info != null && info.isConnected()) {
                return info.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return false;
    }
}
