/*
 * Mutable record of one resumable download. It holds the server hints (etag, last-modified, total
 * length), the bytes written so far, the status, the save path and the times used for expiry.
 * save, delete and removeFile persist or drop it through DownloadCenter's breakpoint manager.
 * isCompleteFile, hasBreakPointFile and isBreakPointFileValid compare it with the file on disk.
 * clear resets every field so a pooled object starts empty.
 */
package com.dianping.starman.breakpoint;

import android.text.TextUtils;

import com.dianping.starman.DownloadCenter;
import com.meituan.android.paladin.b;

import java.io.File;

public class BreakPointModel {
    static {
        b.a("f52c8dd53364471d1815d9a78e8bba17");
    }

    /**
     * Values for downloadStatus; 0 is also what a fresh or cleared model holds.
     */
    public static final int DOWNLOAD_NONE = 0;
    public static final int DOWNLOAD_RUNNING = 1;
    public static final int DOWNLOAD_FINISH = 2;

    //表明是否支持断点续传
    private boolean isSupportBreakPoint;

    private String desk;

    //请求需要的文件信息ID
    private String id;

    //下载文件的合并即时值，如果有，需要比较etag值是否一致，不一致则认为文件变化，不能续传
    private String etag;
    //最后修改时间，由请求返回.续传合法性校验
    private long lastModify;

    //记录断点处长度
    private long position;

    //修改时间
    private long createTime;

    //文件保存到磁盘的超时时间，建议设置的过期时间
    private long expire;

    //文件名
    private String fileName;

    //下载文件总长度,如果一致，则认为文件相同，符合续传条件
    private long totalLength;

    //下载状态
    private int downloadStatus;

    //文件存储路径
    private String savePath;

    /**
     * These fit in int arithmetic: a day is 86,400,000 ms.
     */
    private static final long DAY = 1000 * 60 * 60 * 24;
    private static final long HOUR = 1000 * 60 * 60;

    /**
     * The 30l makes the final multiply long. 86,400,000 * 30 = 2,592,000,000 is larger than
     * Integer.MAX_VALUE, so int math would overflow.
     */
    private static final long MONTH = 1000 * 60 * 60 * 24 * 30l;

    public void setCreateTime(long create) {
        this.createTime = create;
    }

    /**
     * expire is an absolute time in milliseconds, compared directly with
     * System.currentTimeMillis() in isExpire, not a duration.
     */
    public void setExpire(long trust) {
        this.expire = trust;
    }

    public void setLastModify(long lm) {
        this.lastModify = lm;
    }

    public void createFileTime() {
        createTime = System.currentTimeMillis();
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpire() {
        return expire;
    }

    public long getLastModify() {
        return lastModify;
    }

    public long getPosition() {
        return position;
    }

    /**
     * Adds the size of one written chunk to the running byte count.
     */
    public void appendPosition(int dPosition) {
        this.position += dPosition;
    }

    public void setPosition(long pos) {
        this.position = pos;
    }

    /**
     * Goes through the DownloadCenter singleton's manager, which does nothing if its cache failed
     * to open.
     */
    public void save() {
        DownloadCenter.instance().breakPointManager().update(this);
    }

    /**
     * A null or empty id skips the removal.
     */
    public void delete() {
        if (!TextUtils.isEmpty(id)) {
            DownloadCenter.instance().breakPointManager().remove(id);
        }
    }

    public boolean isFinish() {
        return downloadStatus == DOWNLOAD_FINISH;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * The argument is a full path that becomes savePath; the fileName field is left unchanged. The
     * file is renamed only if it exists as a regular file, and savePath changes even if the rename
     * fails.
     */
    public void modifyFileName(String fileName, String id) {
        File oldF = new File(savePath);
        if (oldF.isFile()) {
            oldF.renameTo(new File(fileName));
        }
        this.savePath = fileName;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setSavePath(String path) {
        this.savePath = path;
    }

    public String getSavePath() {
        return this.savePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setTotalLengthKey(long length) {
        this.totalLength = length;
    }

    public long getTotalLength() {
        return this.totalLength;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getEtag() {
        return etag;
    }

    public void setIsSupportBpKey(boolean support) {
        this.isSupportBreakPoint = support;
    }

    public boolean getIsSupportBpKey() {
        return this.isSupportBreakPoint;
    }

    public void setDesk(String desk) {
        this.desk = desk;
    }

    public String getDesk() {
        return desk;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Complete means a regular file whose length equals totalLength. With totalLength 0, an empty
     * file also counts.
     */
    public boolean isCompleteFile() {
        if (TextUtils.isEmpty(savePath)) {
            return false;
        }
        File f = new File(savePath);
        if (f.isFile() && f.length() == totalLength) {
            return true;
        }
        return false;
    }

    public boolean hasBreakPointFile() {
        if (TextUtils.isEmpty(savePath)) {
            return false;
        }
        File f = new File(savePath);
        if (f.isFile()) {
            return true;
        }
        return false;
    }


    /**
     * Valid when the file on disk is exactly as long as the recorded position, for example
     * position 4096 and a 4096-byte file.
     */
    public boolean isBreakPointFileValid() {
        if (TextUtils.isEmpty(savePath)) {
            return false;
        }
        File f = new File(savePath);
        if (f.isFile() && f.length() == position) {
            return true;
        }
        return false;
    }

    /**
     * A createTime of 0 never expires. HOURLY created at T expires from T + 3,600,000 ms onward,
     * since the comparison is >=. NORMAL and SERVICE use the absolute expire time when it is set,
     * and otherwise createTime plus 30 days.
     */
    public boolean isExpire(BreakPointCacheType type) {
        if (createTime == 0) {
            return false;
        }
        long startTime = System.currentTimeMillis();
        long expTime = 0l;
        switch (type) {
            case HOURLY:
                expTime = createTime + HOUR;
                break;
            case DAILY:
                expTime = createTime + DAY;
                break;
            case MONTH:
                expTime = createTime + MONTH;
                break;
            case NORMAL:
            case SERVICE:
                expTime = expire == 0 ? createTime + MONTH : expire;
                break;
        }
        return startTime >= expTime;
    }

    /**
     * Deletes the partial file and resets progress, status and server metadata. id is kept so the
     * final delete() can still remove the cache entry under it; savePath, fileName, desk and the
     * resume flag are kept as well.
     */
    public void removeFile() {
        setDownloadStatus(DOWNLOAD_NONE);
        if (!TextUtils.isEmpty(savePath)) {
            File f = new File(savePath);
            if (f.isFile()) {
                f.delete();
            }
        }
        etag = null;
        lastModify = 0;
        expire = 0;
        createTime = 0;
        position = 0;
        downloadStatus = DOWNLOAD_NONE;
        totalLength = 0;
        delete();
    }

    /**
     * Fills totalLength only when it is still 0, using the size of the file at nSavePath. A
     * missing file gives 0, so the length stays unknown.
     */
    public void modifyTotalLength(String nSavePath) {
        if (TextUtils.isEmpty(nSavePath)) {
            return;
        }
        if (totalLength == 0) {
            File twFile = new File(nSavePath);
            totalLength = twFile.length();
        }
    }

    @Override
    public String toString() {
        return "Download_Status : " + downloadStatus + " id :" + id + " totalLength : " + totalLength + " savePath : " + savePath;
    }

    /**
     * Needs a positive totalLength, so a download of unknown length is never finished here.
     * isFinish, by contrast, reads only the status.
     */
    public boolean isDownloadFinish() {
        return totalLength > 0 && totalLength == position;
    }

    /**
     * Resets every field to a fresh instance's defaults before the model is pooled for reuse.
     */
    public void clear() {
        id = null;
        totalLength = 0;
        etag = null;
        lastModify = 0;
        createTime = 0;
        expire = 0;
        desk = null;
        isSupportBreakPoint = false;
        fileName = null;
        savePath = null;
        position = 0;
        downloadStatus = 0;
    }
}
