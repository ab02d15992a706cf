package com.sankuai.xm.ui.imagepick;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The folder public-account pictures are cached in, kept under a size: when it holds more, the
 * files used longest ago go first.
 */
public class XmppDiskLruCache {
    private static final XmppDiskLruCache INSTANCE = new XmppDiskLruCache();

    private File directory;
    private long maxSize;

    public static XmppDiskLruCache getInstance() {
        return INSTANCE;
    }

    /** Opens the cache in directory (made when missing) and trims it to maxSize bytes. */
    public synchronized void init(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IllegalStateException("cannot create " + directory);
        }
        trim();
    }

    private void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && size > maxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
