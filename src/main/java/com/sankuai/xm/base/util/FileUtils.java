package com.sankuai.xm.base.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the SDK: existence, delete, copy, move, folder size, and the cache file name
 * that a downloaded URL is stored under.
 */
public class FileUtils {

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** A path that does not exist is ignored. */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }

    /** Copies src to dst (made anew, its folder too); a partly written dst is removed. */
    public static boolean copyFile(String src, String dst) {
        if (!isFileExist(src) || TextUtils.isEmpty(dst)) {
            return false;
        }
        File out = new File(dst);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            os.flush();
            return true;
        } catch (Exception e) {
            out.delete();
            return false;
        }
    }

    /** Renames src to dst, or copies and then deletes src where a rename cannot be done. */
    public static boolean moveFile(String src, String dst) {
        if (!isFileExist(src) || TextUtils.isEmpty(dst)) {
            return false;
        }
        File from = new File(src);
        File to = new File(dst);
        if (to.exists()) {
            to.delete();
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (from.renameTo(to)) {
            return true;
        }
        if (copyFile(src, dst)) {
            from.delete();
            return true;
        }
        return false;
    }

    /** Bytes used by a file or, counted through its subfolders, a folder; 0 when it is missing. */
    public static long getFolderUsedSize(File folder) {
        if (folder == null || !folder.exists()) {
            return 0;
        }
        if (!folder.isDirectory()) {
            return folder.length();
        }
        long size = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getFolderUsedSize(file);
            }
        }
        return size;
    }

    /** The name a URL's download is cached under: the URL's MD5, or its hash code. */
    public static String getCacheFileName(String url) {
        if (url == null) {
            return "";
        }
        String name = HashUtils.MD5(url);
        return TextUtils.isEmpty(name) ? String.valueOf(url.hashCode()) : name;
    }
}
