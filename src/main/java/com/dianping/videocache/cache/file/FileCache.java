/*
 * Stores one source's bytes on disk, either as a finished file opened read-only or as a
 * ".download" temp file written at arbitrary offsets. A FileCacheIndex records which byte ranges
 * of the temp file hold data, and it is saved to a sibling ".idx" file so a partial download can
 * resume. append writes bytes and records their interval, read and isRangeCached serve cached
 * bytes, and close or complete2 rename the temp file to its final name once the index covers the
 * whole source and hand the file to the CacheListener. Completion is judged only by whether the
 * current file name ends in the temp suffix.
 */
package com.dianping.videocache.cache.file;

import com.dianping.imagemanager.utils.ParcelFileUtils;
import com.dianping.videocache.cache.ProxyCacheException;
import com.dianping.videocache.tools.VideoCacheLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileCache {
    static {
        com.meituan.android.paladin.b.a("09681de90ee0d354e2147ae1c33bb0bc");
    }

    private final CacheListener listener;
    /**
     * Points at the temp file while data is being written and at the renamed final file after
     * completion.
     */
    public File file;
    private RandomAccessFile randomAccessFile;

    /**
     * indexFile and index both stay null when the constructor finds the final file already
     * present, so index-based methods must cope with a null index.
     */
    private File indexFile;
    private FileCacheIndex index;
    private int availableBytes = 0;

    public FileCache(File file, CacheListener listener, int sourceLength) throws ProxyCacheException {
        try {
            // Rejected up front because close and complete2 call the listener on their notifying
            // paths without a null check.
            if (listener == null) {
                throw new NullPointerException();
            }
            this.listener = listener;
            UrlFilter.ensureDirectory(file.getParentFile());

            // An existing final file is taken as a finished download and opened read-only, with no
            // index.
            boolean isCompleted = file.exists();
            VideoCacheLogger.debug("FileCache", "file Path=" + file.getAbsolutePath() + " completed? " + isCompleted);
            if (isCompleted) {
                this.file = file;
                this.randomAccessFile = new RandomAccessFile(this.file, "r");
            } else {
                this.file = new File(file.getParentFile(), file.getName() + TEMP_POSTFIX);
                // Mode "rw" creates the temp file if it is absent, so by the next check it exists
                // and reuse depends on the index file being present.
                this.randomAccessFile = new RandomAccessFile(this.file, "rw");

                this.indexFile = new File(file.getParentFile(), file.getName() + IDX_POSTFIX);
                if (this.file.exists() && this.indexFile.exists()) {
                    index = ParcelFileUtils.readParcelable(indexFile, FileCacheIndex.CREATOR);
                    // A saved index that fails to load, has no positive length or holds no
                    // intervals is replaced by an empty one built from the caller's sourceLength.
                    if (index == null
                            || index.sourceLength <= 0
                            || index.intervals == null
                            || index.intervals.size() < 1) {
                        index = new FileCacheIndex(sourceLength);
                    } else if (index.isComplete()) {
                        // A saved index that already covers the whole source triggers the rename
                        // at once, leaving the cache read-only.
                        complete2();
                    }
                } else {
                    index = new FileCacheIndex(sourceLength);
                }
            }
            VideoCacheLogger.debug("FileCache", "use datafile Path=" + this.file.getAbsolutePath());
        } catch (IOException e) {
            throw new ProxyCacheException("Error using file " + this.file + " as disc cache", e);
        }
    }

    /**
     * Throws NullPointerException when the cache was opened on a completed file, because index is
     * then null.
     */
    public void setSourceLength(int sourceLength) {
        this.index.sourceLength = sourceLength;
    }

    public synchronized int getAvailable() throws ProxyCacheException {
        return availableBytes;
    }

    /**
     * Reads straight from disk at offset without consulting the index, returning the count read,
     * which may be fewer than length, or -1 at end of file as RandomAccessFile does.
     */
    public synchronized int read(byte[] buffer, long offset, int length) throws ProxyCacheException {
        try {
            randomAccessFile.seek(offset);
            return randomAccessFile.read(buffer, 0, length);

        } catch (IOException e) {
            String format = "Error reading %d bytes with offset %d from file[%d bytes] to buffer[%d bytes]";
            throw new ProxyCacheException(String.format(format, length, offset, getAvailable(), buffer.length), e);
        }
    }

    public void preallocate(int length) throws ProxyCacheException {
    }

    /**
     * Writes at an absolute offset, so chunks may arrive out of order; offset 100 with length 50
     * records the inclusive interval [100,149].
     */
    public synchronized void append(int offset, byte[] data, int length) throws ProxyCacheException {
        try {
            if (isCompleted()) {
                throw new ProxyCacheException("Error append cache: cache file " + file + " is completed!");
            }

            randomAccessFile.seek(offset);
            randomAccessFile.write(data, 0, length);

            index.addInterval(new FileCacheIndex.Interval(offset, offset + length - 1));
        } catch (IOException e) {
            String format = "Error writing %d bytes to %s from buffer with size %d";
            throw new ProxyCacheException(String.format(format, length, randomAccessFile, data.length), e);
        }
    }

    /**
     * A fully covered index renames the data file and deletes the index file, while a partial one
     * is saved for resuming. An index with no intervals closes the file without notifying the
     * listener.
     */
    public synchronized void close() throws ProxyCacheException {
        try {
            if (index != null) {
                if (index.isComplete()) {
                    // Skips the rename when complete2 has already switched to the final file.
                    if (!isCompleted()) {
                        // Strips the temp suffix, so "v.mp4.download" becomes "v.mp4".
                        String fileName = file.getName().substring(0, file.getName().length() - TEMP_POSTFIX.length());
                        File completed = new File(file.getParentFile(), fileName);
                        boolean renamed = file.renameTo(completed);
                        if (!renamed) {
                            throw new ProxyCacheException("Error renaming file " + file + " to " + completed + " for completion!");
                        }
                        file = completed;
                        VideoCacheLogger.debug("FileCache", "switch to file=" + file.getAbsolutePath());
                        if (indexFile.exists()) {
                            indexFile.delete();
                        }
                    }

                } else if (index != null && index.sourceLength > 0 && index.intervals != null && index.intervals.size() >= 1) {
                    // The listener is still notified afterwards, with the temp file.
                    ParcelFileUtils.writeParcelable(indexFile, index);
                } else {
                    randomAccessFile.close();
                    return;
                }
            }

            // Reached for a null index (cache opened on a finished file), a complete index, or a
            // partial index that was just saved.
            randomAccessFile.close();
            listener.onCompleted(file);
        } catch (IOException e) {
            throw new ProxyCacheException("Error closing file " + file, e);
        }
    }

    /**
     * Closes the writable handle and notifies the listener with the temp file before renaming it,
     * then deletes the index file and reopens the final file read-only so read keeps working; once
     * renamed, later calls return at once.
     */
    public synchronized void complete2() throws ProxyCacheException {
        if (isCompleted()) {
            return;
        }
        VideoCacheLogger.debug("FileCache", "complete()");
        try {
            randomAccessFile.close();
            listener.onCompleted(file);
        } catch (IOException e) {
            throw new ProxyCacheException("Error closing file " + file, e);
        }

        String fileName = file.getName().substring(0, file.getName().length() - TEMP_POSTFIX.length());
        File completed = new File(file.getParentFile(), fileName);
        boolean renamed = file.renameTo(completed);
        if (!renamed) {
            throw new ProxyCacheException("Error renaming file " + file + " to " + completed + " for completion!");
        }
        file = completed;
        VideoCacheLogger.debug("FileCache", "switch to file=" + file.getAbsolutePath());
        if (indexFile.exists()) {
            indexFile.delete();
        }
        try {
            this.randomAccessFile = new RandomAccessFile(this.file, "r");
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening " + file + " as disc cache", e);
        }

    }

    /**
     * Turns true only after a successful rename, because only the file name is checked.
     */
    public synchronized boolean isCompleted() {
        return !isTempFile(this.file);
    }

    public synchronized boolean isIndexComplete() {
        return index.isComplete();
    }

    private boolean isTempFile(File file) {
        return file.getName().endsWith(TEMP_POSTFIX);
    }

    /**
     * A null index means the cache was opened on a finished file, so every range counts as cached.
     */
    public boolean isRangeCached(int offset, int length) {
        if (index == null) {
            return isCompleted();
        }
        boolean ret = index.isRangeCached(offset, length);

        return ret;
    }

    /**
     * Null for a cache opened on an existing final file.
     */
    public FileCacheIndex getIndex() {
        return index;
    }

    /**
     * close and complete2 cut exactly this many characters off the temp file name to recover the
     * final name.
     */
    public static final String TEMP_POSTFIX = ".download";
    public static final String IDX_POSTFIX = ".idx";
}
