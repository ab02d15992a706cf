/*
 * Reads a whole file into a string, and deletes files or folder trees depth first. forceDelete and
 * deleteDirectory call each other, so each child is removed before its folder. The first delete
 * that fails throws IOException and leaves whatever was not reached in place.
 */
package com.dianping.picasso.preload.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the index files of an unpacked bundle and removes the zip and its folder afterwards.
 */
public class FileUtil {

    /** The file's text (UTF-8), or null when it is missing or unreadable. */
    public static String getFileContent(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void forceDelete(File file) throws IOException {
        // A null or already missing file is not an error, so deleting twice does nothing.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else if (!file.delete()) {
            throw new IOException("Unable to delete file: " + file);
        }
    }

    public static void deleteDirectory(File dir) throws IOException {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        // listFiles gives null when the folder cannot be listed. Then only the folder's own delete
        // is tried, and it fails if the folder still has contents.
        if (children != null) {
            for (File child : children) {
                forceDelete(child);
            }
        }
        if (!dir.delete()) {
            throw new IOException("Unable to delete directory: " + dir);
        }
    }
}
