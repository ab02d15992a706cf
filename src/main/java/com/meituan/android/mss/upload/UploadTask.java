/*
 * Describes one queued or running whole-file upload in UploadManager. It holds the target bucket
 * and key, the MD5 task id used for duplicate checks, the local file path, the Content-MD5 flag,
 * the callback and a state number.
 */
package com.meituan.android.mss.upload;

import com.meituan.android.mss.Callback2;

/**
 * 上传任务的封装，用于控制最大的并发上传数量，避免无限制的上传。
 */
public class UploadTask {

    protected String bucket;

    protected String key;

    protected String taskId;

    protected String filePath;

    /**
     * Takes the UploadManager STATE_ values: INIT on creation, WAITING when queued, then RUNNING,
     * and finally SUCCESS or FAILURE.
     */
    protected int state; // 标记上传Cell状态

    protected boolean checkMd5;

    protected Callback2 callback;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public UploadTask(String bucket, String key, String taskId, String filePath, boolean checkMd5,
                      Callback2 callback) {
        this.bucket = bucket;
        this.key = key;
        this.taskId = taskId;
        this.filePath = filePath;
        this.callback = callback;
        state = UploadManager.STATE_INIT;
        this.checkMd5 = checkMd5;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }

    public Callback2 getCallback() {
        return callback;
    }
}
