package com.meituan.android.common.dfingerprint.collection.workers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.meituan.android.common.dfingerprint.store.EncStore;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

import java.io.File;
import java.util.List;

/** Values about the apps on the device and this app itself. */
public class AppInfoWorker {

    /** How many installed apps are system apps (-1 when the list cannot be read). */
    public static int androidAppCnt(Context context) {
        try {
            List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            int count = 0;
            for (ApplicationInfo app : apps) {
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    count++;
                }
            }
            return count;
        } catch (Throwable e) {
            DFPLog.error(e);
            return -1;
        }
    }

    /** The size in bytes of this app's cache folder, as text ("unknown" without one). */
    public static String appCache(Context context) {
        File cache = context == null ? null : context.getCacheDir();
        if (cache == null) {
            return "unknown";
        }
        return String.valueOf(size(cache));
    }

    /**
     * When this app was first started here (ms), kept the first time it is asked for: the
     * install time of the package, else now.
     */
    public static String getFirstLaunchTime(Context context) {
        if (context == null) {
            return "unknown";
        }
        EncStore store = EncStore.getInstance(context);
        long time = store.getFirstLaunchTime();
        if (time <= 0) {
            try {
                time = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } catch (Throwable e) {
                time = 0;
            }
            if (time <= 0) {
                time = System.currentTimeMillis();
            }
            store.setFirstLaunchTime(time);
        }
        return String.valueOf(time);
    }

    private static long size(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }
}
