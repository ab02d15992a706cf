/*
 * Reads and writes whole files as bytes, marshalled Parcelables or UTF-8 text, and deletes
 * directory trees. Each method catches its own failures and prints the stack trace. The byte
 * writers report failure by returning false, and readBytes by returning null, so callers check
 * results instead of catching exceptions. The Parcelable helpers wrap ParcelUtils around
 * writeBytes and readBytes.
 */
package com.dianping.util;

import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

/**
 * 文件处理
 */
public class FileUtils2 {

    private static final char[] hexDigits;

    static {
        com.meituan.android.paladin.b.a("879fe74ec54890ae69493755e7dc2ad0");
        hexDigits = new char[]
            {
                    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
                    'C', 'D', 'E', 'F'
            };
    }

    public static boolean writeBytes(File f, byte[] bytes) {
        FileOutputStream os = null;
        try {
            // FileOutputStream creates or truncates the file, so a failed write can leave it empty
            // or partly written.
            os = new FileOutputStream(f);
            os.write(bytes);
            os.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when opening or writing threw; a close failure after a successful write
        // still returns true.
        return false;
    }

    public static boolean writeParcelable(File f, Parcelable parcelable) {
        byte[] bytes = ParcelUtils.marshall(parcelable);
        return writeBytes(f, bytes);
    }

    public static boolean writeParcelables(File f, Parcelable[] parcelables) {
        byte[] bytes = ParcelUtils.marshall(parcelables);
        return writeBytes(f, bytes);
    }

    public static byte[] readBytes(File f) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(f, "r");
            // Reads the whole file into one array sized from its length.
            byte[] result = new byte[(int) file.length()];
            file.read(result);
            return result;
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static <T> T readParcelable(File f, Parcelable.Creator<T> creator) {
        return ParcelUtils.unmarshall(readBytes(f), creator);
    }

    /**
     * 递归删除文件夹内容和文件夹本身
     *
     * @param file File
     */
    public static void deleteRecursively(File file) {
        if (file != null) {
            // listFiles returns null for a plain file or an unreadable directory, so a file passed
            // in is simply deleted.
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    } else if (f.isDirectory()) {
                        deleteRecursively(f);
                    }
                }
            }
            // Children go first because a directory is deleted only when empty; delete results are
            // ignored, so part of the tree can remain.
            file.delete();
        }
    }

    public static void writeString(File file, String str) {
        PrintWriter pw = null;
        try {
            // Creates or truncates the file; any failure is only printed, and the caller gets no
            // result.
            pw = new PrintWriter(file, "utf-8");
            pw.print(str);
            pw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (pw != null) {
                    pw.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
