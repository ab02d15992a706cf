package com.sankuai.xm.base.util;

import android.os.Environment;

import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;

import com.sankuai.xm.imui.common.util.SizeFormatter;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Where the SDK keeps its files: a folder under the given root, or under the storage folder the
 * platform names (external storage's "xmsdk" when it names none); and the file helpers the chat's
 * file message and its download page use.
 */
public class FileUtils2 {

    public static File getStorageDir(String root, String child) {
        String base = root;
        if (base == null) {
            base = PlatformHelperWrapper.getInstance().getStorageDir();
        }
        if (base == null) {
            base = new File(Environment.getExternalStorageDirectory(), "xmsdk").getPath();
        }
        return new File(base, child);
    }

    /** The name of the file a path or url ends in (after its last '/'). */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String joinPath(String dir, String name) {
        if (dir == null || dir.isEmpty()) {
            return name;
        }
        return dir.endsWith(File.separator) ? dir + name : dir + File.separator + name;
    }

    /** The file's type by its name's extension ("text/plain" for a .txt), or null when unknown. */
    public static String getMimeType(String name) {
        return name == null ? null : URLConnection.guessContentTypeFromName(name);
    }

    public static String formatSize(long size) {
        return SizeFormatter.formatSize(size);
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    /** The file a file:// or content:// uri names; null when it names none. */
    public static File getFile(android.content.Context context, android.net.Uri uri) {
        String path = PathUtils.getPath(context, uri);
        return path == null ? null : new File(path);
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** A file that is there and holds something (the camera's picture once it is written). */
    public static boolean isValidFile(String path) {
        return path != null && new File(path).isFile() && new File(path).length() > 0;
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    public static String readFileToString(File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), CharsetUtils.detectCharset(file));
    }
}
