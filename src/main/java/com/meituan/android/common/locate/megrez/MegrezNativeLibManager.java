package com.meituan.android.common.locate.megrez;

import android.content.Context;

import com.meituan.android.common.locate.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps the Megrez engine's native libraries that the collector package brings: a newly
 * downloaded package's .so files are unpacked into the app's megrez folder (by their own names),
 * replacing the older ones.
 */
public class MegrezNativeLibManager {

    public static synchronized void onNewZipDownloaded(Context context, File zipFile) {
        File dir = new File(context.getFilesDir(), "megrez");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = new File(entry.getName()).getName();
                if (entry.isDirectory() || !name.endsWith(".so")) {
                    continue;
                }
                copy(zip, new File(dir, name));
            }
        } catch (Exception e) {
            LogUtils.log(MegrezNativeLibManager.class, e);
        }
    }

    private static void copy(InputStream in, File target) throws Exception {
        try (OutputStream out = new FileOutputStream(target, false)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
