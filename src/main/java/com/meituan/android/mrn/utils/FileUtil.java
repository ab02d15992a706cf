package com.meituan.android.mrn.utils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the bundle installer.
 */
public class FileUtil {

    /** True for a directory with no entries (or one that cannot be listed); false for anything else. */
    public static boolean isEmptyDirectory(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        String[] children = dir.list();
        return children == null || children.length == 0;
    }

    /**
     * Moves source to target; with overwrite an existing target is deleted first, without it an
     * existing target fails. Throws when the move does not happen.
     */
    public static void renameFile(File source, File target, boolean overwrite) throws IOException {
        if (source == null || target == null || !source.exists()) {
            throw new IOException("rename source missing: " + source);
        }
        if (target.exists()) {
            if (!overwrite) {
                throw new IOException("rename target exists: " + target);
            }
            deleteFileForce(target);
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!source.renameTo(target)) {
            throw new IOException("rename failed: " + source + " -> " + target);
        }
    }

    /** Deletes a file or a directory with all it holds. */
    public static void deleteFileForce(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileForce(child);
            }
        }
        file.delete();
    }

    /** Deletes the directory (or file) with all it holds; true when it is gone. */
    public static boolean deleteDirectory(File dir) {
        if (dir == null) {
            return false;
        }
        deleteFileForce(dir);
        return !dir.exists();
    }
}
