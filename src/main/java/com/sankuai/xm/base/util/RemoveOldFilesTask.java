/*
 * Trims a folder back under a byte capacity by deleting its oldest files. run measures the folder,
 * and only when usage exceeds mCapacity does it collect every file beneath it recursively, sort
 * them by last-modified time and delete from the oldest until the overflow plus a 10 MiB margin is
 * freed. Files named .nomedia are kept, and any exception ends the pass with a log entry.
 */
package com.sankuai.xm.base.util;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimerTask;

public class RemoveOldFilesTask extends TimerTask {
    private long mCapacity;

    private String mFolderPath;

    private File mFolder;

    public RemoveOldFilesTask(long capacity, String path) {
        this.mCapacity = capacity;
        this.mFolderPath = path;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        if (TextUtils.isEmpty(mFolderPath)) {
            MLog.e("meituan_base", "RemoveOldFilesTask.run, folder path is null");
            return;
        }
        try {
            mFolder = new File(mFolderPath);
            long avalibleSpace = getFolderAvalibleCapacity();
            // A missing folder yields 0 here, so it counts as within capacity and nothing is
            // deleted.
            if (avalibleSpace >= 0) {
                MLog.e("meituan_base", "RemoveOldFilesTask.run, ts=" + (System.currentTimeMillis() - start) + ",avalibleSpace = " + avalibleSpace);
                return;
            }
            //清理一部分数据，至少预留10M空间
            long needCleanSpace = -avalibleSpace + 10 * 1024 * 1024;
            ArrayList<File> flist = getAllFileInFolder(mFolder);
            if (null == flist || flist.isEmpty()) {
                MLog.e("meituan_base", "RemoveOldFilesTask.run, ts=" + (System.currentTimeMillis() - start) + ",folder is empty");
                return;
            }
            Collections.sort(flist, new Comparator<File>() {
                @Override
                public int compare(File left, File right) {
                    //oldest to latest
                    return (left.lastModified() > right.lastModified() ? 1 : (left.lastModified() == right.lastModified() ? 0 : -1));
                }
            });
            for (File file : flist) {
                if (file.getName().endsWith(".nomedia")) {//保留.nomedia文件
                    continue;
                }
                // Freed space is counted from the size read before deletion; the loop stops only
                // once the target drops below zero, so reaching exactly zero deletes one more
                // file.
                needCleanSpace -= file.length();
                file.delete();
                if (needCleanSpace < 0) {
                    break;
                }
            }
            flist.clear();
        } catch (Exception e) {
            MLog.e("meituan_base", "RemoveOldFilesTask.run,e=" + e.getMessage());
        }
        long end = System.currentTimeMillis();
        MLog.v("meituan_base", "RemoveOldFilesTask.run, ts=" + (end - start) + "ms" + ", path = " + mFolderPath);
    }

    /**
     * Returns mCapacity minus the bytes in use, counting a plain file by its own length; a
     * negative result means over capacity.
     */
    private long getFolderAvalibleCapacity() {
        long avalibleCapacity = 0;
        if (null != mFolder && mFolder.exists()) {
            long usedSpace = 0;
            if (mFolder.isDirectory()) {
                usedSpace = FileUtils.getFolderUsedSize(mFolder);
            } else {
                usedSpace = mFolder.length();
            }
            avalibleCapacity = mCapacity - usedSpace;
        }
        return avalibleCapacity;
    }

    /**
     * 递归返回文件夹下所有文件(不包括文件夹本身)
     */
    private ArrayList<File> getAllFileInFolder(File folder) throws Exception {
        ArrayList<File> files = null;
        if (null != folder && folder.exists()) {
            File[] flist = folder.listFiles();
            if (null == flist) {
                if (folder.isFile()) {
                    files = new ArrayList<File>();
                    files.add(folder);
                }
                return files;
            }
            files = new ArrayList<File>();
            for (File f : flist) {
                if (f.isDirectory()) {
                    ArrayList<File> subFiles = getAllFileInFolder(f);
                    if (null != subFiles && !subFiles.isEmpty()) {
                        files.addAll(subFiles);
                    }
                } else {
                    files.add(f);
                }
            }
        }

        return files;
    }
}
