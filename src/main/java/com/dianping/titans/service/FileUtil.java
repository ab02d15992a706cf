package com.dianping.titans.service;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.meituan.android.knb.util.UriUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Where the service worker keeps its files: under files/knb_sw, one folder per scope (named by
 * the scope's MD5) holding the cached resources by their cache keys, a bundle folder per scope,
 * and a tmp folder with the files a bundle update could not write yet and their info file.
 */
final class FileUtil {

    private FileUtil() {
    }

    /** The cache key of a resource URL: the MD5 of the URL without its scheme (and query and fragment, for noQuery). */
    static String getCacheKey(String url, boolean noQuery) {
        String key = noQuery ? UriUtil.clearQueryAndFragment(url) : url;
        return Util.getUrlMD5Safe(UriUtil.clearScheme(key));
    }

    static File getBaseDir() throws IOException {
        ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
        Context context = manager == null ? null : manager.getContext();
        if (context == null) {
            throw new IOException("no manager");
        }
        return makeDir(new File(context.getFilesDir(), "knb_sw"));
    }

    static File getScopeDir(String scope) throws IOException {
        if (TextUtils.isEmpty(scope)) {
            throw new IOException("empty scope");
        }
        return makeDir(new File(getBaseDir(), Util.getUrlMD5Safe(scope)));
    }

    static File getOfflineBundleDir(String scope) throws IOException {
        return new File(getBaseDir(), "bundle" + File.separator + Util.getUrlMD5Safe(scope));
    }

    static File getTmpDir() throws IOException {
        return makeDir(new File(getBaseDir(), "tmp"));
    }

    static File getTmpOfflineBundleInfoFile() throws IOException {
        return new File(getTmpDir(), "off-bundle-info");
    }

    private static File makeDir(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("mkdir failed: " + dir);
        }
        return dir;
    }

    /** Deletes the file or the folder with all it holds; nothing when it is absent. */
    static void deleteFileForce(File file) {
        FileCleaner.deleteAndMeasure(file);
    }

    /** The bytes a file or a folder holds, all the way down. */
    static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** The file's text ("" when it is absent). */
    static String readFile(File file) throws IOException {
        if (!file.exists()) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStreamWithClose(new FileInputStream(file), out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void writeFile(File file, String text) throws IOException {
        writeFileWithClose(file, new java.io.ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Writes the stream to the file (through a temporary file beside it) and closes the stream. */
    static void writeFileWithClose(File file, InputStream in) throws IOException {
        File part = new File(file.getParentFile(), file.getName() + ".part");
        FileOutputStream out;
        try {
            out = new FileOutputStream(part);
        } catch (IOException e) {
            Util.closeCloseable(in);
            throw e;
        }
        copyStreamWithClose(in, out);
        if (file.exists() && !file.delete() || !part.renameTo(file)) {
            part.delete();
            throw new IOException("write failed: " + file);
        }
    }

    /** Copies the stream and closes both ends. */
    static void copyStreamWithClose(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            Util.closeCloseable(in);
            Util.closeCloseable(out);
        }
    }
}
