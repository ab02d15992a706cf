/*
 * Stores one video's bytes on disk as they arrive at any offset and serves them back. The
 * constructor opens a finished file read only, or else a .download file read-write with an index
 * restored from disk or started empty. append() writes bytes and records their interval, and
 * isAvailable() asks the index. Whether the cache is finished is read from the current file name
 * alone, so the rename in complete() is the state change.
 */
package com.dianping.videoview.cache.file;

import com.dianping.imagemanager.utils.ParcelFileUtils;
import com.dianping.videoview.cache.ProxyCacheException;
import com.dianping.videoview.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Disk cache of one video for the proxy. A file under its own name is complete and read only;
 * otherwise the bytes go to name + ".download" at their own offsets, and the ranges held are kept
 * in name + ".idx" (a {@link FileCacheIndex}) between runs, so a half-watched video resumes.
 */
public class FileCache {
    private static final String TAG = "FileCache";
    public static final String TEMP_POSTFIX = ".download";
    public static final String IDX_POSTFIX = ".idx";

    public File file;
    private RandomAccessFile dataFile;
    private File indexFile;
    /**
     * Null when the constructor found a finished file, and the same holds for indexFile.
     */
    private FileCacheIndex index;
    /**
     * Taken from the caller, except for a finished file, where the file's own size replaces it.
     */
    private int sourceLength;

    public FileCache(File file, int sourceLength) throws ProxyCacheException {
        try {
            File directory = file.getParentFile();
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IOException("Directory " + directory + " can't be created");
            }
            this.sourceLength = sourceLength;
            if (file.exists()) {
                this.file = file;
                this.dataFile = new RandomAccessFile(file, "r");
                this.sourceLength = (int) file.length();
            } else {
                this.file = new File(directory, file.getName() + TEMP_POSTFIX);
                this.indexFile = new File(directory, file.getName() + IDX_POSTFIX);
                // An index is read only when its data file is present too. A lone .idx or a lone
                // .download starts with an empty index.
                if (this.file.exists() && indexFile.exists()) {
                    index = ParcelFileUtils.readParcelable(indexFile, FileCacheIndex.CREATOR);
                }
                if (index == null) {
                    index = new FileCacheIndex(sourceLength);
                }
                this.dataFile = new RandomAccessFile(this.file, "rw");
            }
            Log.d(TAG, "use data file " + this.file.getAbsolutePath());
        } catch (IOException e) {
            throw new ProxyCacheException("Error using file " + file + " as disc cache", e);
        }
    }

    public int getSourceLength() {
        return sourceLength;
    }

    public FileCacheIndex getFileCacheIndex() {
        return index;
    }

    public synchronized boolean isAvailable(int offset, int length) {
        // A finished file answers true for any range without consulting the index, which it does
        // not have.
        return isCompleted() || index.isIntervalAvailable(offset, length);
    }

    public synchronized int read(byte[] buffer, int offset, int length) throws ProxyCacheException {
        try {
            dataFile.seek(offset);
            // Reads into buffer from index 0, so offset is only the file position. Returns the
            // count, or -1 past the end.
            return dataFile.read(buffer, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException(String.format("Error reading %d bytes with offset %d from file %s",
                    length, offset, file), e);
        }
    }

    public synchronized void append(int offset, byte[] data, int length) throws ProxyCacheException {
        // A finished file is open read only, so writing is refused up front.
        if (isCompleted()) {
            throw new ProxyCacheException("Error append cache: cache file " + file + " is completed!");
        }
        try {
            dataFile.seek(offset);
            dataFile.write(data, 0, length);
            // Interval bounds are inclusive: offset 100 with length 50 records 100 to 149.
            index.append(new FileCacheIndex.Interval(offset, offset + length - 1));
        } catch (IOException e) {
            throw new ProxyCacheException(String.format("Error writing %d bytes to %s", length, file), e);
        }
    }

    public synchronized boolean isIndexCompleted() {
        return isCompleted() || index.isCompleted();
    }

    /**
     * Gives the data file its own name, drops the index and reopens the file read only.
     */
    public synchronized void complete() throws ProxyCacheException {
        if (isCompleted()) {
            return;
        }
        try {
            // The read-write handle is closed before the rename, and a read-only one is opened on
            // the new name afterwards.
            dataFile.close();
            // Strips the .download suffix, so abc.download becomes abc.
            String fileName = file.getName().substring(0, file.getName().length() - TEMP_POSTFIX.length());
            File completed = new File(file.getParentFile(), fileName);
            if (!file.renameTo(completed)) {
                throw new ProxyCacheException("Error renaming file " + file + " to " + completed + " for completion!");
            }
            file = completed;
            indexFile.delete();
            dataFile = new RandomAccessFile(file, "r");
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening " + file + " as disc cache", e);
        }
    }

    /**
     * Closes the file: a wholly held one gets its own name, an unfinished one keeps its index for
     * the next run.
     */
    public synchronized void close() throws ProxyCacheException {
        // Completing first means a fully held file is renamed and then gets no index on disk.
        if (!isCompleted() && index.isCompleted()) {
            complete();
        }
        try {
            // The index is written only for an unfinished file, and only when
            // getNextAvailableInterval(-1) returns an interval, so an empty index is not saved.
            if (!isCompleted() && index.getNextAvailableInterval(-1) != null) {
                ParcelFileUtils.writeParcelable(indexFile, index);
            }
            dataFile.close();
        } catch (IOException e) {
            throw new ProxyCacheException("Error closing file " + file, e);
        }
    }

    public synchronized boolean isCompleted() {
        // True for the caller's original file and after complete(); a file still named .download
        // is unfinished.
        return !file.getName().endsWith(TEMP_POSTFIX);
    }
}
