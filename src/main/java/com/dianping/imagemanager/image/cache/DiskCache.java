package com.dianping.imagemanager.image.cache;

import java.io.File;

public interface DiskCache {
    /**
     * Returns an integer representing the approximate size of the cache on disk in bytes, note
     * that this value need not be exact.
     *
     */
    public long size();

    public void clear();

    public interface Factory {
        /** Returns the size to use for the default disk cache. */
        int DEFAULT_DISK_CACHE_SIZE = 250 * 1024 * 1024;

        /** Returns the name of the directory to use for the default disk cache. */
        String DEFAULT_DISK_CACHE_DIR = "image_manager_disk_cache";

        /** Returns a new disk cache. */
        DiskCache build();
    }

    /**
     * A interface to try and write data to a file that the disk cache will create.
     */
    public interface Writer {
        /**
         * Writes to the given file and returns true if the write was successful
         * and should be committed.
         *
         * @param file Where to write to.
         */
        boolean write(File file);
    }


    /**
     * The wrapper returns null on a miss or when the cache cannot be opened.
     */
    public File get(String key);


    /**
     * Only a true return from the writer leaves the entry committed.
     */
    public void put(String key, Writer writer);


    public void delete(String key);

}
