package com.meituan.android.common.unionid.oneid.cache;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * The copy of the appid on shared storage, so it outlives the app's own data.
 */
public final class OneIdStorage {

    private static final String DIR = ".oneid";
    private static final String FILE = "appid";

    private OneIdStorage() {
    }

    private static File file() {
        File root = Environment.getExternalStorageDirectory();
        return root == null ? null : new File(new File(root, DIR), FILE);
    }

    /** The appid stored on shared storage; null when there is none or it can't be read. */
    public static String getAppIdBySdcard() {
        File f = file();
        if (f == null || !f.isFile()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
            String line = reader.readLine();
            return TextUtils.isEmpty(line) ? null : line.trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores the appid on shared storage; false when it can't be written. */
    public static boolean saveAppIdToSdcard(String appid) {
        File f = file();
        if (f == null || TextUtils.isEmpty(appid)) {
            return false;
        }
        try {
            File dir = f.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            try (FileWriter writer = new FileWriter(f)) {
                writer.write(appid);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
