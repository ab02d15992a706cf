package com.dianping.imagemanager.image.loader;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The file each url was last downloaded to, so that a preview request can show it when the disk
 * cache has no copy.
 */
class BackupUrls {
    private static final ConcurrentHashMap<String, String> paths = new ConcurrentHashMap<>();

    static void put(String url, String path) {
        if (url != null && path != null) {
            paths.put(url, path);
        }
    }

    static String getBackupUrl(String url) {
        return url == null ? null : paths.get(url);
    }
}
