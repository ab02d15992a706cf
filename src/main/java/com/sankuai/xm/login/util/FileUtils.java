package com.sankuai.xm.login.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers of the login module: where logs and downloads go, moving a log's content into
 * another file, and listing a folder oldest first.
 */
public class FileUtils {

    /** The SDK's log folder in the app's files folder. */
    public static String getLogPath(Context context) {
        File dir = new File(context.getFilesDir(), "xm_log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The app's own storage folder: external when there is one, else internal. */
    public static String getDefaultStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Writes src's content into dst, after dst's content when append is true; src stays (callers
     * delete it). False when src is missing or the copy fails.
     */
    public static boolean moveFile(String src, String dst, boolean append) {
        File from = new File(src);
        if (!from.exists()) {
            return false;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(dst, append)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }

    /** The files of a folder, least recently modified first; null when it is not a folder. */
    public static List<File> sortFiles(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        return list;
    }
}
