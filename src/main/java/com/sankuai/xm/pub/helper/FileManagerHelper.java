/*
 * Holds one shared folder path and capacity. On request it schedules a RemoveOldFilesTask for that
 * folder on a daemon Timer after a fixed delay. initFolder must run first, or removeOldFile does
 * nothing.
 */
package com.sankuai.xm.pub.helper;

import android.text.TextUtils;

import com.sankuai.xm.pub.task.RemoveOldFilesTask;

import java.util.Timer;

public class FileManagerHelper {
    public static final long MAX_CACHE_SIZE_DEFAULT = 60 * 1024 * 1024;
    public static final long CLEAN_DELAY_TIME = 15 * 60 * 1000;
    private long mCapacity;
    private String mFolderPath;
    private final Timer mTimer = new Timer(true);
    private static FileManagerHelper mInstance = new FileManagerHelper();

    public static FileManagerHelper getInstance() {
        return mInstance;
    }

    public void initFolder(String path, long capacity) {
        mFolderPath = path;
        // A capacity of zero falls back to 60 MiB (60 * 1024 * 1024 bytes).
        mCapacity = (capacity == 0) ? MAX_CACHE_SIZE_DEFAULT : capacity;
    }

    public void removeOldFile() {
        if (!TextUtils.isEmpty(mFolderPath)) {
            RemoveOldFilesTask task = new RemoveOldFilesTask(mCapacity, mFolderPath);  
            // Each call schedules one more task, run 15 minutes later.
            mTimer.schedule(task, CLEAN_DELAY_TIME);
        }
    }
}
