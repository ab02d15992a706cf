package com.meituan.android.uptodate.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Tells whether a package already downloaded is the update that is wanted.
 */
public class DownloadedApkChecker {

    /** True when the kept package is this app at the given version. */
    public static boolean isDownloaded(Context context, int version) {
        try {
            File apk = new File(ApkPathUtils.getApkPath(context));
            if (!apk.exists()) {
                return false;
            }
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
            return info != null && context.getPackageName().equals(info.packageName) && info.versionCode == version;
        } catch (Exception e) {
            return false;
        }
    }
}
