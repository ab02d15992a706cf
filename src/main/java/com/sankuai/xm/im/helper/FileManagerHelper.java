/*
 * Singleton that remembers a cache folder and size cap and schedules a RemoveOldFilesTask for them
 * on a daemon Timer, whose thread doesn't keep the process alive; initFolder must run before
 * removeOldFile does anything.
 */
package com.sankuai.xm.im.helper;

import android.text.TextUtils;

import com.sankuai.xm.im.task.RemoveOldFilesTask;

import java.util.Timer;
import java.util.TimerTask;

public class FileManagerHelper {
    public static final long MAX_CACHE_SIZE_DEFAULT = 60 * 1024 * 1024;
    public static final long CLEAN_DELAY_TIME = 15 * 60 * 1000;

    private String mFolderPath;
    private long mCapacity;
    private final Timer mTimer = new Timer(true);

    private static FileManagerHelper mInstance = new FileManagerHelper();

    public static FileManagerHelper getInstance() {
        return mInstance;
    }

    public void initFolder(String folderPath,long maxCapacity) {

        mFolderPath = folderPath;
        // A cap of 0 falls back to 62,914,560 bytes (60 MiB).
        mCapacity = maxCapacity == 0 ? MAX_CACHE_SIZE_DEFAULT : maxCapacity;
    }

    /**
     * Each call schedules a single cleanup on a shared Timer after 900,000 ms (15 minutes). Does
     * nothing before initFolder.
     */
    public void removeOldFile() {
        if (!TextUtils.isEmpty(mFolderPath)) {
            TimerTask task = new RemoveOldFilesTask(mCapacity,mFolderPath);
            mTimer.schedule(task,CLEAN_DELAY_TIME);
        }
    }
}
