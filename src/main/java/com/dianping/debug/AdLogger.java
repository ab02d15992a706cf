/*
 * Lets a test run be bracketed by a start call and a finish call. In debug builds, each call
 * deletes "AdGALog.txt" from the external storage root when that storage is mounted. Each call
 * then sets the "testAdListGA" flag in the package-named preferences, true on start and false on
 * finish.
 */
package com.dianping.debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.meituan.android.paladin.b;

import java.io.File;

public class AdLogger {
    static {
        b.a("0569358daceb9a4f42e62173eb7f054c");
    }

    public static void testStarted() {
        if (Environment.isDebug()) {
            // When external storage is not mounted, the deletion is skipped but the preference
            // flag below is still written.
            if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
                File file = new File(path, "AdGALog.txt");
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        // This runs in every build, not just debug builds. apply() stores the flag asynchronously,
        // so a read right after this call may still see the old value on disk.
        SharedPreferences sp = DPApplication.instance().getSharedPreferences(DPApplication.instance().getPackageName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean("testAdListGA", true).apply();
    }

    public static void testFinished() {
        if (Environment.isDebug()) {
            if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
                File file = new File(path, "AdGALog.txt");
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        // This mirrors testStarted: the same file and preferences, with the flag cleared to false.
        SharedPreferences sp = DPApplication.instance().getSharedPreferences(DPApplication.instance().getPackageName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean("testAdListGA", false).apply();
    }
}
