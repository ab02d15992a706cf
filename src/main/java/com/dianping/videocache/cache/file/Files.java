package com.dianping.videocache.cache.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File helpers of the video cache.
 */
class Files {

    /**
     * Updates the file's modification time by writing its last byte again (an empty file is
     * made anew), for where setLastModified does not work.
     */
    static void modify(File file) throws IOException {
        long size = file.length();
        if (size == 0) {
            if (!file.delete() || !file.createNewFile()) {
                throw new IOException("Error recreating zero-size file " + file);
            }
            return;
        }
        RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
        try {
            accessFile.seek(size - 1);
            byte lastByte = accessFile.readByte();
            accessFile.seek(size - 1);
            accessFile.write(lastByte);
        } finally {
            accessFile.close();
        }
    }
}
