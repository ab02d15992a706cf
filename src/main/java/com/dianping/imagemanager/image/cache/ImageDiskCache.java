package com.dianping.imagemanager.image.cache;

import android.content.Context;

import com.dianping.imagemanager.utils.FileUtils;

import java.io.File;

/**
 * The disk cache of downloaded images: one folder a bucket under the app's cache folder, one file
 * an image, named by the request's hashed key. A file older than its bucket's day limit is stale.
 */
public class ImageDiskCache {

    private static File root;

    public static synchronized void init(Context context) {
        if (root == null && context != null) {
            root = new File(context.getCacheDir(), "dpimage");
        }
    }

    private static File bucketDir(CacheBucket bucket) {
        if (root == null) {
            return null;
        }
        File dir = new File(root, (bucket == null ? CacheBucket.DEFAULT : bucket).name());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The cached file for the key, or null when there is none or it is past the bucket's day
     * limit (then it is deleted).
     */
    public static File getFile(CacheBucket bucket, String key) {
        File dir = bucketDir(bucket);
        if (dir == null || key == null) {
            return null;
        }
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        int days = (bucket == null ? CacheBucket.DEFAULT : bucket).getCacheDayLimit();
        if (days > 0 && System.currentTimeMillis() - file.lastModified() > days * 24L * 3600 * 1000) {
            file.delete();
            return null;
        }
        return file;
    }

    public static boolean save(byte[] data, CacheBucket bucket, String key) {
        File dir = bucketDir(bucket);
        return dir != null && key != null && data != null && FileUtils.put(new File(dir, key), data);
    }

    /**
     * Moves a downloaded file into the cache under the key and gives its new path; when it cannot
     * be moved the original path is given back.
     */
    public static String buildCachePath(String path, CacheBucket bucket, String key) {
        File dir = bucketDir(bucket);
        if (dir == null || key == null || path == null) {
            return path;
        }
        File target = new File(dir, key);
        File source = new File(path);
        if (source.equals(target)) {
            return path;
        }
        target.delete();
        return source.renameTo(target) ? target.getPath() : path;
    }

    public static void clear() {
        if (root == null) {
            return;
        }
        File[] dirs = root.listFiles();
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }
}
