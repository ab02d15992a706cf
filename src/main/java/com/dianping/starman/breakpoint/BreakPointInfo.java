/*
 * Mutable record of one resumable download: identity, server validators, lengths, file location,
 * status, and creation and expiry times. It saves itself through the BreakPointManager obtained
 * from Starman. It checks its own expiry against a BreakPointCacheType policy and compares the
 * file on disk with its recorded lengths. reset discards progress, deletes the partial file and
 * removes the stored record. recycle clears every field so BreakPointPool can hand the object out
 * again.
 */
package com.dianping.starman.breakpoint;

import android.text.TextUtils;

import com.dianping.starman.Starman;

import java.io.File;

public class BreakPointInfo {

    static {
        com.meituan.android.paladin.b.a("f52c8dd53364471d1815d9a78e8bba17");
    }

    private String taskId;

    private long totalLength;
    private String eTag;
    private long lastModified;
    private long createTime;
    private long expireTime;
    private String checksum;
    private boolean supportsRange;

    private long downloadedLength;

    private String fileName;
    private String savePath;

    /**
     * isCompleted treats 2 as done; reset and recycle set it back to 0.
     */
    private int status;

    public BreakPointInfo() {
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void markCreateTime() {
        createTime = System.currentTimeMillis();
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    /**
     * Adds an int chunk size to the long running total.
     */
    public void addDownloadedLength(int length) {
        downloadedLength += length;
    }

    public void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

    public void saveToCache() {
        Starman.getInstance().getBreakPointManager().saveInfo(this);
    }

    public void removeFromCache() {
        if (!TextUtils.isEmpty(taskId)) {
            Starman.getInstance().getBreakPointManager().removeInfo(taskId);
        }
    }

    public boolean isCompleted() {
        return status == 2;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Moves the file at the current savePath to target if it is a regular file. savePath then
     * points at target even when nothing was moved; source is not read.
     */
    public void renameSavePath(String target, String source) {
        File sourceFile = new File(savePath);
        if (sourceFile.isFile()) {
            File targetFile = new File(target);
            sourceFile.renameTo(targetFile);
        }
        savePath = target;
    }

    public int getStatus() {
        return status;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }

    public void setSupportsRange(boolean supportsRange) {
        this.supportsRange = supportsRange;
    }

    public boolean isSupportsRange() {
        return supportsRange;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getChecksum() {
        return checksum;
    }

    public void loadTotalLengthFromFile(String savePath) {
        // Fills totalLength only while it is still 0, using the size of the file at the given
        // path.
        if (!TextUtils.isEmpty(savePath) && totalLength == 0) {
            File file = new File(savePath);
            this.totalLength = file.length();
        }
    }

    public boolean isExpired(BreakPointCacheType breakPointCacheType) {
        // A record with no creation time never expires.
        if (createTime == 0) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long livingCapacity = 0;
        switch (breakPointCacheType) {
            case HOURLY:
                // Windows are added to createTime: 3600000 for HOURLY and 86400000 for DAILY. The
                // 30-day window needs a long literal because 2592000000 exceeds the int range.
                livingCapacity = createTime + 60 * 60 * 1000;
                break;
            case DAILY:
                livingCapacity = createTime + 24 * 60 * 60 * 1000;
                break;
            case MONTH:
                livingCapacity = createTime + 30 * 24 * 60 * 60 * 1000L;
                break;
            case SERVICE:
                // SERVICE and NORMAL use the stored expireTime when set, otherwise the 30-day
                // window; for example createTime 1000 with expireTime 0 gives 2592001000.
                livingCapacity = expireTime == 0 ? createTime + 30 * 24 * 60 * 60 * 1000L : expireTime;
                break;
            case NORMAL:
                livingCapacity = expireTime == 0 ? createTime + 30 * 24 * 60 * 60 * 1000L : expireTime;
                break;
            // Any other type leaves livingCapacity at 0, so the record counts as expired.
            default:
        }
        // The limit is inclusive: a current time equal to it already counts as expired.
        return currentTime >= livingCapacity;
    }

    public void reset() {
        setStatus(0);
        // The partial file is deleted before the cache entry is removed. taskId, fileName,
        // savePath, checksum and supportsRange are kept so the same task can start over.
        if (!TextUtils.isEmpty(savePath)) {
            File file = new File(savePath);
            if (file.isFile()) {
                file.delete();
            }
        }
        eTag = null;
        lastModified = 0L;
        expireTime = 0;
        createTime = 0;
        downloadedLength = 0L;
        status = 0;
        totalLength = 0;
        removeFromCache();
    }

    @Override
    public String toString() {
        return "Download_Status : " + status + " id :" + taskId + " totalLength : " + totalLength + " savePath : " + savePath;
    }

    public boolean isDownloadFinished() {
        // Requires a positive total, so a record with unknown length (0) and nothing downloaded is
        // not reported as finished.
        return totalLength > 0 && totalLength == downloadedLength;
    }

    public void recycle() {
        taskId = null;
        totalLength = 0L;
        eTag = null;
        lastModified = 0L;
        createTime = 0L;
        expireTime = 0L;
        checksum = null;
        supportsRange = false;

        fileName = null;
        savePath = null;

        downloadedLength = 0L;

        status = 0;
    }

    public boolean isFileComplete() {
        if (TextUtils.isEmpty(savePath)) {
            return false;
        }
        File file = new File(savePath);
        // Compares the on-disk size with the expected total, whereas isDownloadComplete compares
        // it with the bytes recorded as written. A partial file can therefore pass the second
        // check but not this one.
        return file.isFile() && file.length() == totalLength;
    }

    public boolean isDownloadComplete() {
        if (TextUtils.isEmpty(savePath)) {
            return false;
        }
        File file = new File(savePath);
        return file.isFile() && file.length() == downloadedLength;
    }
}
