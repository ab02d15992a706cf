/*
 * Static file helpers: copying a file to a new path, deleting by path, dropping a .nomedia marker
 * into a folder, and summing the bytes under a folder recursively. Failures are logged and turned
 * into null, zero or no action rather than thrown, so callers must check return values.
 */
package com.sankuai.xm.pub.util;

import com.sankuai.xm.pub.PubLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FileUtils 文件操作协助类。
 */
public class FileUtils {

    /**
     * 移动文件.
     */
    public static String moveFile(String infile, String outfile) {
        PubLog.log("FileHelper.moveFile, infile=" + infile + ", outfile=" + outfile);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(infile);
            out = new FileOutputStream(outfile);
            // Copies in 1 KB chunks. The source file is not deleted here, so it remains after a
            // successful call.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Closing inside the try lets flush and close errors reach the catch. closeQuietly in
            // finally then covers streams left open by an earlier failure; closing a stream twice
            // has no effect.
            in.close();
            out.flush();
            out.close();
        } catch (FileNotFoundException e){
            // Removes any partly written output so no truncated copy remains, and returns null as
            // the failure signal.
            deleteFile(outfile);
            PubLog.error("FileHelper.moveFile, ex=" + e.getMessage());
            return null;
        } catch (Exception e) {
            deleteFile(outfile);
            PubLog.error("FileHelper.moveFile, ex=" + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return outfile;
    }

    /**
     * Logs and swallows close failures so cleanup in a finally block never throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            PubLog.error("FileHelper.closeQuietly, ex=" + e.getMessage());
        }
    }

    /**
     * 删除文件.
     * @param file 文件路径
     */
    public static void deleteFile(String file){
        File f = new File(file);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * 隐藏文件夹，防止系统扫描，使图片多媒体文件不出现在系统相册中
     */
    public static void hideFolderForSystem(String filePath){
        File hideMedia = new File(filePath + "/.nomedia");
        // Creates an empty marker only if it is absent. If the parent folder is missing,
        // createNewFile throws, and that exception is printed and ignored.
        if(!hideMedia.exists()){
            try {
                hideMedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取文件夹已占用容量.
     * @return 文件夹已占用容量，出错返回0
     */
    public static long getFolderUsedSize(File folder){
        long size = 0;
        if (folder != null && folder.exists()) {
            try {
                // Directories contribute only the lengths of their contents, and an empty or
                // unlistable directory counts as zero. An exception at this level resets the whole
                // sum for this folder to zero.
                if (folder.isDirectory()) {
                    size = 0;
                    File[] flists = folder.listFiles();
                    if(flists == null || flists.length == 0){
                        size = 0;
                    } else {
                        for (File file : flists) {
                            size += (getFolderUsedSize(file));
                        }
                    }
                } else {
                    size = folder.length();
                }
            } catch (Exception e) {
                PubLog.error("FileUtils.getFolderUsedSize,e=" + e.getMessage());
                size = 0;
            }
        } else {
            // A null or missing path is logged and counted as zero.
            PubLog.error("FileUtils.getFolderUsedSize,folder is not exist");
            size = 0;
        }
        return size;
    }
}
