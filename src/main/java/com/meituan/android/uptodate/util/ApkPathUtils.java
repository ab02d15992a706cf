/*
 * Gives one fixed path, update.apk, for the downloaded package: under the app's external files
 * folder, or under its internal one when that is null.
 */
package com.meituan.android.uptodate.util;

import android.content.Context;

import java.io.File;

/**
 * Where the downloaded update package is kept.
 */
public class ApkPathUtils {

    public static String getApkPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, "update.apk").getAbsolutePath();
    }
}
