/*
 * Trims a folder back under a byte capacity when run as a timer task, deleting its oldest files
 * first. run measures usage through getFolderAvalibleCapacity. Only when usage exceeds mCapacity
 * does it gather every plain file with getAllFileInFolder, sort them by modification time and
 * delete from the oldest until the overflow plus a 10 MB margin is freed. Any exception ends the
 * pass with an error log, and each pass logs how long it took.
 */
package com.sankuai.xm.im.task;

import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.im.util.IMLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimerTask;

public class RemoveOldFilesTask extends TimerTask {
    private static final long BYTES_PER_M = 1024L * 1024L;
    private File mFolder;
    private long mCapacity;
    private String mFolderPath;

    public RemoveOldFilesTask(long capacity, String folderPath) {
        this.mCapacity = capacity;
        this.mFolderPath = folderPath;
    }

    @Override
    public void run() {
        long beginTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(mFolderPath)) {
                IMLog.error("RemoveOldFilesTask.run, folder path is null");
            return;
        }
        try {
            mFolder = new File(mFolderPath);
            long avalibleSpace = getFolderAvalibleCapacity();
            // Zero or more means usage is within capacity. This includes a folder that does not
            // exist, for which the capacity helper returns 0.
            if (avalibleSpace >= 0) {
                long endTime = System.currentTimeMillis();
                IMLog.log("IMRemoveOldFilesTask.run, ts=" + (endTime - beginTime) + ",avalibleSpace = " + avalibleSpace);
                return;
            }
            // Turns the deficit into the number of bytes to free, with 10 MB of headroom: capacity
            // 100 MB and usage 105 MB give -5 MB here, so 15 MB must be freed.
            avalibleSpace = -avalibleSpace + BYTES_PER_M * 10;
            ArrayList<File> flist = getAllFileInFolder(mFolder);
            if (flist == null || flist.isEmpty()) {
                long endTime = System.currentTimeMillis();
                IMLog.log("IMRemoveOldFilesTask.run, ts=" + (endTime - beginTime) + ",folder is empty");
                return;
            }
            // Sorts ascending by lastModified, so the loop below reaches the oldest files first.
            Collections.sort(flist, new Comparator<File>() {

                @Override
                public int compare(File lhs, File rhs) {
                    return lhs.lastModified() > rhs.lastModified() ? 1 : (lhs.lastModified() == rhs
                            .lastModified() ? 0 : -1);
                }

            });
            for (File file : flist) {
                // .nomedia files are kept, and their size does not count toward the freed bytes.
                if (file.getName().endsWith(".nomedia")) {
                    continue;
                }
                avalibleSpace -= file.length();
                file.delete();
                // Stops once the removed lengths exceed the target. The file that crosses it is
                // already deleted, so slightly more than the target may be removed.
                if (avalibleSpace < 0) {
                    break;
                }
            }
            flist.clear();
        } catch (Exception e) {
            IMLog.error("IMRemoveOldFilesTask.run,e=" + e.getMessage());
        }
        long endTime = System.currentTimeMillis();
        IMLog.log("IMRemoveOldFilesTask.run, ts=" + (endTime - beginTime));
    }

    /**
     * Returns capacity minus bytes used, which is negative when over. A directory is sized through
     * FileUtils.getFolderUsedSize and a plain file by its length, while a missing path yields 0.
     */
    private long getFolderAvalibleCapacity() {
        long avalibleSpace = 0;
        if (mFolder != null && mFolder.exists()) {
            long usedSize = 0;
            if (mFolder.isDirectory()) {
                usedSize = FileUtils.getFolderUsedSize(mFolder);
            } else {
                usedSize = mFolder.length();
            }
            avalibleSpace = mCapacity - usedSize;
        }
        return avalibleSpace;
    }

    /**
     * Returns null when the folder is missing or cannot be listed; a plain file comes back alone,
     * and for a folder only plain files are collected, from all subfolders.
     */
    private ArrayList<File> getAllFileInFolder(File folder) throws Exception {
        ArrayList<File> allFiles = null;
        if (folder != null && folder.exists()) {
            File[] flist = folder.listFiles();
            if (flist != null) {
                allFiles = new ArrayList<File>();
                for (File file : flist) {
                    if (file.isDirectory()) {
                        ArrayList<File> files = getAllFileInFolder(file);
                        if (files != null && !files.isEmpty()) {
                            allFiles.addAll(files);
                        }
                    } else {
                        allFiles.add(file);
                    }
                }
            } else if (folder.isFile()) {
                allFiles = new ArrayList<File>();
                allFiles.add(folder);
            }
        }
        return allFiles;
    }
}
