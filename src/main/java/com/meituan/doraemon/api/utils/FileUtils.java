/*
 * Supplies file helpers that log under the "install" tag. They list bundled assets and copy one
 * asset into the cache directory. They also choose storage folders, preferring external
 * app-specific storage and falling back to internal storage. Other helpers stream a downloaded
 * ResponseBody to disk and check whether a URI-style path names an existing file. saveFile creates
 * its target directory when missing, while getCacheFolderPath only builds a path string.
 */
package com.meituan.doraemon.api.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.sankuai.common.utils.IOUtils;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    static {
        b.a("378261c0ddad80faceba6ea957dee54a");
    }

    /** 列出 assets 指定目录下的文件 */
    public static String[] getFilesFromAssets(Context context, String file) {
        // If listing throws, the exception is printed and null is returned. Otherwise each name is
        // logged.
        AssetManager assetManager = context.getAssets();
        String[] fileNames = null;
        try {
            fileNames = assetManager.list(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fileNames != null) {
            for (String aFileName : fileNames) {
                Log.d("install", "Assets-File " + aFileName);
            }
        }

        return fileNames;
    }

    public static String getAssetFilePath(Context context, String assetFileName)
            throws IOException {
        // The name used to open the asset passes through b.b first, while the cache file is named
        // with the unchanged assetFileName.
        final InputStream input = context.getAssets()
                .open(b.b(assetFileName));
        final File file = new File(context.getCacheDir(), assetFileName);

        boolean success = false;
        // Makes up to three copy attempts into the same cache file and stops at the first one that
        // reports success.
        for (int i = 0; i < 3; i++) {
            success = IOUtils.copyToFile(input, file);
            if (success) {
                break;
            }
        }
        // Copy failure raises an exception only in debug mode. Otherwise the cache path is
        // returned anyway.
        if (!success && APIEnviroment.getInstance().isDebug()) {
            throw new IOException(String.format("copy %s from assets failed", assetFileName));
        }
        return file.getAbsolutePath();
    }

    /**
     * Uses getExternalFilesDir(folderName) when external storage is mounted and that call returns
     * non-null. In every other case the path is the internal files directory plus the separator
     * plus folderName.
     */
    public static String getFolderPath(Context context, String folderName) {
        String folderPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 外部存储
            File root = context.getExternalFilesDir(folderName);
            if (root != null) {
                folderPath = root.getAbsolutePath();
            } else {
                // 内部存储
                folderPath = context.getFilesDir() + File.separator + folderName;
            }
        } else {// 内部存储
            folderPath = context.getFilesDir() + File.separator + folderName;
        }

        Log.d("install", "MCAPPs-Path " + folderPath);
        return folderPath;
    }

    public static String getCacheFolderPath(Context context, String folderName){
        String folderPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 外部存储
            // This external branch appends folderName to the external cache root.
            // The internal fallbacks also include folderName.
            File root = context.getExternalCacheDir();
            if (root != null) {
                folderPath = root.getAbsolutePath() + File.separator + folderName;
            } else {
                // 内部存储
                folderPath = context.getCacheDir() + File.separator + folderName;
            }
        } else {// 内部存储
            folderPath = context.getCacheDir() + File.separator + folderName;
        }

        Log.d("install", "MCAPPs-Path " + folderPath);
        return folderPath;
    }

    /**
     * 写文件到本地
     *
     * @param body 响应体
     * @param path 文件目录
     * @param name 文件名
     */
    public static File saveFile(ResponseBody body, String path, String name) throws IOException {
        Log.d("install", "DownloadFile Start");

        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;

        try {
            is = body.source();
            long total = body.contentLength();
            // Counts bytes written so far, for the progress log line only.
            long current = 0;
            File dir = new File(path + File.separator);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(path + File.separator + name);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                current += len;
                fos.write(buf, 0, len);
                // The percentage is 100 * current / total in long arithmetic. For example, 1024 of
                // 4096 bytes logs 25.
                Log.d("install", "DownloadFile progress:" + (int) (100 * current / total) + " total:" + total);
            }
            // Flushes before the finally block closes the stream and the file is returned.
            fos.flush();
            return file;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断本地文件是否存在
     *
     * @param context
     * @param filePath
     * @return
     */
    public static boolean isFileExist(Context context, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            // The path is parsed as a Uri and resolved by BitmapUtil.getPathFromUri. The result is
            // true only for an existing regular file, and false for an empty input, an unresolved
            // path or a directory.
            Uri uri = Uri.parse(filePath);
            String path = BitmapUtil.getPathFromUri(context, uri);
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            File file = new File(path);
            return file.exists() && file.isFile();
        }
        return false;
    }
}
