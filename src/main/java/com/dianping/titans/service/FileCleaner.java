/*
 * Recursively deletes a file or directory tree and returns the total bytes of regular files whose
 * deletion succeeded.
 */
package com.dianping.titans.service;

import com.meituan.android.paladin.b;

import java.io.File;

/**
 * 文件删除和统计
 */
public class FileCleaner {

    static {
        b.a("7b7f3876417a378e5335bb7b96c88b72");
    }

    public static long deleteAndMeasure(File file) {
        // Deletes the directories as well as the files.
        return deleteAndMeasure(file, true);
    }


    /**
     * 删除file目录下的文件,并且统计被删除的文件的字节数
     *
     * @param deleteRoot (true:删除根目录及其下全部文件和文件夹  false:只删除文件,根目录和子目录保留)
     */
    public static long deleteAndMeasure(File file, boolean deleteRoot) {
        long size = 0;
        if (file == null || !file.exists()) {
            return size;
        }

        if (file.isFile()) {
            // The length is read before deleting because a deleted file reports 0, and it is only
            // counted if delete returns true.
            long len = file.length();
            if (file.delete()) {
                size += len;
            }
            return size;
        }

        // listFiles returns null when the path cannot be listed, and then no children are visited.
        File[] children = file.listFiles();
        if (children != null && children.length > 0) {
            for (File child : children) {
                // deleteRoot is passed down, so with false every subdirectory is also kept; a tree
                // holding files of 10 and 20 bytes plus a subfolder with a 5-byte file returns 35.
                size += deleteAndMeasure(child, deleteRoot);
            }
        }

        if (deleteRoot) {
            // The result is ignored: this fails if any child was left behind, and directory sizes
            // are never added.
            file.delete();
        }
        return size;
    }

}
