package com.dianping.video.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the audio engines and the camera: streams on a path (null when the file cannot
 * be opened, so the caller goes on without it), and delete, rename and copy that tell whether they
 * worked.
 */
public final class FileUtil {

    private FileUtil() {
    }

    public static FileInputStream getFileInputStreamFromFile(String path) {
        try {
            return new FileInputStream(path);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A stream that writes the file anew, making its folder when missing. */
    public static FileOutputStream getFileOutputStreamFromFile(String path) {
        try {
            File parent = new File(path).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return new FileOutputStream(path);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static BufferedOutputStream getBufferedOutputStreamFromFile(String path) {
        FileOutputStream out = getFileOutputStreamFromFile(path);
        return out == null ? null : new BufferedOutputStream(out);
    }

    public static boolean deleteFile(String path) {
        File file = path == null ? null : new File(path);
        return file != null && file.isFile() && file.delete();
    }

    /** Moves from onto to, replacing what is there. */
    public static boolean renameFile(String from, String to) {
        File source = new File(from);
        File target = new File(to);
        if (!source.exists()) {
            return false;
        }
        if (target.exists() && !target.delete()) {
            return false;
        }
        return source.renameTo(target) || (copyFile(from, to) && source.delete());
    }

    public static boolean copyFile(String from, String to) {
        if (from == null || to == null || !new File(from).isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = getFileOutputStreamFromFile(to)) {
            if (out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
