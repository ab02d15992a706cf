package com.dianping.videocache.cache.file;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A cache folder kept within a limit: a file used is marked as the newest, and then the files of
 * its folder, newest first, are kept as long as the subclass keeps them (given the size and count
 * so far, that file included); the others are deleted.
 */
public abstract class LimitedCache implements DiskUsage {

    @Override
    public void touch(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!file.setLastModified(now)) {
            Files.modify(file);
        }
        File[] files = file.getParentFile() == null ? null : file.getParentFile().listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long totalSize = 0;
        int totalCount = 0;
        for (File cached : files) {
            if (!cached.isFile()) {
                continue;
            }
            totalSize += cached.length();
            totalCount++;
            if (!shouldKeep(cached, totalSize, totalCount)) {
                long length = cached.length();
                if (cached.delete()) {
                    totalSize -= length;
                    totalCount--;
                }
            }
        }
    }

    protected abstract boolean shouldKeep(File file, long totalSize, int totalCount);
}
