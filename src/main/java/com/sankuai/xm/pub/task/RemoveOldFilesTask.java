/*
 * Trims a cache folder back under a byte budget when run as a timer task. run measures the folder
 * against mCapacity. If usage is over, it collects every plain file under the folder recursively
 * and sorts them oldest first by last-modified time. It then deletes files until the overshoot
 * plus a 10 MB margin has been freed. The path and capacity are fixed at construction. mFolder is
 * rebuilt on each run and read by the capacity helper, so run must set it before measuring.
 */
package com.sankuai.xm.pub.task;

import android.text.TextUtils;

import com.sankuai.xm.pub.PubLog;
import com.sankuai.xm.pub.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimerTask;

/**
 * RemoveOldFilesTask 删除老的文件任务。
 */
public class RemoveOldFilesTask extends TimerTask {

    /**
     * Stays null until the first run assigns it; getFolderAvalibleCapacity reads it and treats
     * null as an empty folder.
     */
    private File mFolder = null;
    /**
     * Byte budget for the folder, compared against the summed length of every file under it.
     */
    private long mCapacity = 0;
    private String mFolderPath = null;

    public RemoveOldFilesTask(long capacity, String folderPath) {
        mCapacity = capacity;
        mFolderPath = folderPath;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        if (TextUtils.isEmpty(mFolderPath)) {
            PubLog.error("RemoveOldFilesTask.run, folder path is null");
            return;
        }
        try {
            mFolder = new File(mFolderPath);
            long avalibleSpace = getFolderAvalibleCapacity();
            // Zero or positive means the folder is within budget, so nothing is deleted.
            if (avalibleSpace >= 0) {
                PubLog.log("PubRemoveOldFilesTask.run, ts=" + (System.currentTimeMillis() - start) + ",avalibleSpace = " + avalibleSpace);
                return;
            }
            // Turns the overshoot into the number of bytes to free plus a 10 MB margin. For
            // example, a 100 MB capacity with 105 MB used gives -5 MB here, so 15 MB is targeted.
            avalibleSpace = -avalibleSpace + 10 * 1024 * 1024;
            ArrayList<File> flist = getAllFileInFolder(mFolder);
            if (flist == null || flist.isEmpty()) {
                PubLog.log("PubRemoveOldFilesTask.run, ts=" + (System.currentTimeMillis() - start) + ",folder is empty");
                return;
            }
            // 文件按照最后修改时间排序
            Collections.sort(flist, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Ascending by lastModified, so the oldest files come first and are deleted
                    // first.
                    return o1.lastModified() > o2.lastModified() ? 1 : (o1.lastModified() == o2
                            .lastModified() ? 0 : -1);
                }
            });
            // 删除旧文件
            for (File file : flist) {
                // .nomedia marker files are kept so the folder stays hidden from media scanning
                // after cleanup.
                if (file.getName().endsWith(".nomedia")) {
                    continue;
                }
                // The size is subtracted before deleting, and the result of delete is not checked.
                // The loop stops once the target goes negative, so it can free slightly more than
                // needed.
                avalibleSpace -= file.length();
                file.delete();
                if (avalibleSpace < 0) {
                    break;
                }
            }
            flist.clear();
        } catch (Exception e) {
            PubLog.log("PubRemoveOldFilesTask.run, e=" + e.getMessage());
        }
        long end = System.currentTimeMillis();
        PubLog.log("PubRemoveOldFilesTask.run, ts=" + (end - start));
    }

    // 获取文件夹剩余容量
    private long getFolderAvalibleCapacity() {
        long usedSize = 0;
        long avalibleSpace = 0;
        // A missing folder reports zero available, which run treats as within budget.
        if (mFolder == null || !mFolder.exists()) {
            return avalibleSpace;
        }
        if (mFolder.isDirectory()) {
            usedSize = FileUtils.getFolderUsedSize(mFolder);
        } else {
            // A path that names a plain file is measured by its own length.
            usedSize = mFolder.length();
        }
        avalibleSpace = mCapacity - usedSize;
        return avalibleSpace;
    }

    // 获取文件夹下所有文件
    private ArrayList<File> getAllFileInFolder(File folder) throws Exception{
        // Returns null for a missing or unlistable folder, and a plain file alone. Otherwise it
        // returns a flat list of plain files from all subfolders, without the directories themselves.
        ArrayList<File> files = null;
        if (folder == null || !folder.exists()) {
            return files;
        }
        File[] flist = folder.listFiles();
        if (flist == null) {
            if (folder.isFile()) {
                files = new ArrayList<File>();
                files.add(folder);
            }
            return files;
        }
        files = new ArrayList<File>();
        for (File file : flist) {
            if (file.isDirectory()) {
                ArrayList<File> subFiles = getAllFileInFolder(file);
                if (subFiles != null && !subFiles.isEmpty()){
                    files.addAll(subFiles);
                }
            } else {
                files.add(file);
            }
        }
        return files;
    }
}
