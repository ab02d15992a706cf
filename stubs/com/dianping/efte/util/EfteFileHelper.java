// Stand-in for the maker's Efte web container SDK (com.dianping.efte.util.EfteFileHelper): the
// file work of its offline packages (copy, move, remove, read and write text, MD5 digests, unzip).
package com.dianping.efte.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EfteFileHelper {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The file a package's relative name stands for under the folder. */
    public static File getRealFileName(String baseDir, String relativeName) {
        return new File(baseDir, relativeName);
    }

    public static boolean copyFileTo(File from, File to) {
        if (!from.isFile()) {
            return false;
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies a folder's files (and its sub-folders') into another folder. */
    public static boolean copyFilesTo(File fromDir, File toDir) {
        if (!fromDir.isDirectory() || (!toDir.isDirectory() && !toDir.mkdirs())) {
            return false;
        }
        File[] files = fromDir.listFiles();
        if (files != null) {
            for (File file : files) {
                File target = new File(toDir, file.getName());
                if (!(file.isDirectory() ? copyFilesTo(file, target) : copyFileTo(file, target))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean moveFileTo(File from, File to) {
        if (from.renameTo(to)) {
            return true;
        }
        return copyFileTo(from, to) && from.delete();
    }

    /** Moves a folder's files into another folder, then removes the first. */
    public static boolean moveFilesTo(File fromDir, File toDir) {
        if (!copyFilesTo(fromDir, toDir)) {
            return false;
        }
        removeDirectory(fromDir);
        return true;
    }

    public static boolean removeDirectory(String path) {
        return removeDirectory(new File(path));
    }

    public static boolean removeDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    removeDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return !dir.exists() || dir.delete();
    }

    public static boolean removeFile(String path) {
        return removeFile(new File(path));
    }

    public static boolean removeFile(File file) {
        return !file.exists() || file.delete();
    }

    /** Adds the paths of the folder's files (and its sub-folders') to the list. */
    public static void getFileList(File dir, List<String> fileList) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    getFileList(file, fileList);
                } else {
                    fileList.add(file.getPath());
                }
            }
        }
    }

    public static String getMD5OfFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return getMD5OfFileInputStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The MD5 digest (lower-case hex) of what the stream holds. */
    public static String getMD5OfFileInputStream(InputStream in) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            return EfteUtils.hex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The file's text; null when it cannot be read. */
    public static String readString(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), UTF8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeString(String path, String text) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(UTF8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Unpacks the zip into the folder. */
    public static boolean unZipFile(String zipPath, String folderPath) {
        File folder = new File(folderPath);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        return false;
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    return false;
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(zip, out);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
