/*
 * Extracts zip archives into a directory, compresses a file or directory tree into a zip, and
 * reads the top-level folder name of an archive. The file and stream unzip overloads both delegate
 * to the ZipInputStream version, which writes entries in stream order and closes the stream when
 * it finishes. zip walks the tree through recursive zipFileOrDirectory calls, building entry paths
 * from the folders below the source. Errors are logged or printed and reported as false or null,
 * except a null argument to the ZipInputStream unzip, which throws IllegalArgumentException.
 */
package com.meituan.android.mrn.utils;

import android.text.TextUtils;

import com.dianping.networklog.Logan;
import com.meituan.android.paladin.b;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    static {
        b.a("dca3278b19c88b9ac63db89c6a9d6b54");
    }

    private ZipUtil() {
        // do nothing
    }

    /**
     * Failing to open the archive is caught here and reported as false.
     */
    public static boolean unzip(File zipFile, File outputDir) {
        try {
            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
            return unzip(zipInputStream, outputDir);
        } catch (Throwable e) {
            Logan.w(String.format("MRNLogan unzip file catch error:%s", e.getMessage()), 3);
        }
        return false;
    }

    /**
     * The stream is closed by the overload it delegates to, so callers must not reuse it
     * afterwards.
     */
    public static boolean unzip(InputStream inputStream, File outputDir) {
        return unzip(new ZipInputStream(inputStream), outputDir);
    }

    public static boolean unzip(ZipInputStream zipInputStream, File outputDir) {
        if (zipInputStream == null || outputDir == null) {
            throw new IllegalArgumentException("zipInputStream or outputFile is null");
        }
        BufferedOutputStream outputStream = null;
        try {
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry != null && !TextUtils.isEmpty(zipEntry.getName())) {
                    // Such entries are skipped, not treated as failure: "../a.txt" and "/etc/a"
                    // are passed over, while "res/a.txt" is extracted.
                    if (zipEntry.getName().contains("../") || zipEntry.getName().startsWith("/")) {
                        continue;
                    }
                    File file;
                    if (zipEntry.isDirectory()) {
                        file = new File(outputDir, zipEntry.getName());
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    } else {
                        file = new File(outputDir, zipEntry.getName());
                        if (file.getParentFile() != null && !file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        // An existing file at the target path is replaced.
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        outputStream = new BufferedOutputStream(new FileOutputStream(file));
                        byte[] bufffer = new byte[4096];
                        int count;
                        // ZipInputStream returns -1 at the end of the current entry, so each file
                        // receives only its own entry's bytes.
                        while ((count = zipInputStream.read(bufffer)) != -1) {
                            outputStream.write(bufffer, 0, count);
                        }
                        outputStream.flush();
                        outputStream.close();
                    }
                }
            }
        } catch (Throwable e) {
            // Any error stops extraction; files already written stay, and false is returned.
            Logan.w(String.format("MRNLogan unzip inputstream catch error:%s", e.getMessage()), 3);
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // True even when the archive was empty or every entry was skipped.
        return true;
    }

    /**
     * The source directory's own name is left out of entry paths, e.g. "res/a/b.txt" is stored as
     * "a/b.txt". The result turns false when the archive file cannot be opened or when any source
     * file cannot be read or written completely.
     */
    public static boolean zip(File sourceFile, File zipFile) {
        ZipOutputStream zos = null;
        boolean result = true;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            // A single file is stored at the archive root under its own name.
            if (sourceFile.isFile()) {
                // zip this file
                zipFileOrDirectory(zos, sourceFile, "");
            } else {
                // this is a directory
                File[] entries = sourceFile.listFiles();
                // listFiles returns null for a missing or unreadable source; the archive is then
                // written with no entries and the result stays true.
                if (entries != null) {
                    for (File e : entries) {
                        String dirName = "";
                        zipFileOrDirectory(zos, e, dirName);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Must close zos or ZipOutputStream will not close and zipfile will
            // be not complete.
            IOUtil.closeQuietly(zos);
        }
        return result;
    }

    /**
     * Directories add no entry of their own, so empty directories leave no trace; each file is
     * stored under curPath plus its name, and curPath grows by "dir/" per level. Example: for
     * source "res", child "a" is called with "", which recurses with "a/", so "b.txt" becomes
     * entry "a/b.txt".
     */
    private static void zipFileOrDirectory(ZipOutputStream out, File fileOrDirectory, String curPath) throws IOException {
        FileInputStream in = null;
        try {
            if (fileOrDirectory.isDirectory()) {
                // recursively to the directory
                File[] fileList = fileOrDirectory.listFiles();
                if (fileList != null) {
                    for (int i = 0; i < fileList.length; i++) {
                        zipFileOrDirectory(out, fileList[i], curPath + fileOrDirectory.getName() + "/");
                    }
                }
            } else {
                // write file to the zip
                int size = 4096;
                byte[] buffer = new byte[size];
                in = new FileInputStream(fileOrDirectory);
                ZipEntry entry = new ZipEntry(curPath + fileOrDirectory.getName());
                out.putNextEntry(entry);
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.closeEntry();
            }
        } finally {
            // The file is closed even when a write throws; the exception then reaches zip, which
            // returns false.
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * Reads only the first entry and strips a leading "/". It returns the text before the first
     * "/", so "bundle/index.js" gives "bundle"; a name with no "/" after position 0, such as
     * "index.js", is returned as stored.
     */
    public static String getRootFileName(InputStream inputStream) {
        try {
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry entry = zipInputStream.getNextEntry();
            if (entry == null) {
                return null;
            }
            String name = entry.getName();
            if (name != null) {
                if (name.startsWith("/")) {
                    name = name.substring(1);
                }
                int firstIndex = name.indexOf("/");
                if (firstIndex > 0) {
                    return name.substring(0, firstIndex);
                }
            }
            return entry.getName();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The caller's stream is closed in every case, including when null is returned.
            IOUtil.closeQuietly(inputStream);
        }
        return null;
    }
}
