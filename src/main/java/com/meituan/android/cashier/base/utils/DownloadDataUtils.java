/*
 * Saves a stream as a file on external storage and provides stream-copy and zip-extraction
 * helpers. saveFile lazily sets up a shared directory under external storage and checks that at
 * least MIN_DATA_BLOCK_SIZE bytes are free. It then writes the stream through copy into a fixed
 * file name and returns its path, or null when storage is missing or full or the write fails. copy
 * and copyLarge move data in DEFAULT_BUFFER_SIZE chunks, and unzip extracts each entry under a
 * destination directory after checking its resolved path.
 */
package com.meituan.android.cashier.base.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadDataUtils {
    public static final int DEFAULT_BUFFER_SIZE = 4096;
    private static final long MIN_DATA_BLOCK_SIZE = 204800;
    /**
     * Set lazily by init and shared by all calls; once set it is never reset.
     */
    private static File mSavedDir = null;

    private static void init() {
        if (mSavedDir == null) {
            mSavedDir = new File(Environment.getExternalStorageDirectory() + "/Android");
        }
        // The directory is created only when external storage is mounted. Otherwise it may not
        // exist, and later file creation fails.
        if (!mSavedDir.exists() && hasSdcard()) {
            mSavedDir.mkdir();
        }
    }

    private static boolean hasSdcard() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    private static boolean isSdcardFull() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            return checkFull(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        // Unmounted storage counts as full, which makes saveFile return null.
        return true;
    }

    private static boolean checkFull(String strPath) {
        boolean isFull = false;
        try {
            StatFs statfs = new StatFs(strPath);
            long blocSize = (long) statfs.getBlockSize();
            long availaBlock = (long) statfs.getAvailableBlocks();
            // Free bytes are block size times available blocks: 4096 × 49 = 200704 is below 204800
            // and counts as full, while 4096 × 50 = 204800 does not. Any error in the query counts
            // as not full.
            if (blocSize * availaBlock < MIN_DATA_BLOCK_SIZE) {
                isFull = true;
            }
        } catch (Throwable ignored) {
        }
        return isFull;
    }

    public static String saveFile(Context context, InputStream inputStream) {
        init();
        File savedFile = null;
        OutputStream ostream = null;
        if (!isSdcardFull()) {
            // Every call writes the same file name, so each save overwrites the previous content.
            savedFile = new File(mSavedDir, "com.camera.data");
            try {
                savedFile.createNewFile();
                savedFile.setWritable(true);
                // If creating or opening the file throws, ostream stays null and the method
                // returns null.
                ostream = new FileOutputStream(savedFile);
            } catch (Exception e) {
            }
        }
        // ostream also serves as the success flag: it stays non-null only if the copy finished.
        if (ostream != null) {
            try {
                copy(inputStream, ostream);
                try {
                    ostream.close();
                } catch (IOException ignored) {
                }
            } catch (IOException e) {
                try {
                    ostream.close();
                } catch (IOException ignored) {
                }
                // a failed copy yields no path
                ostream = null;
            } catch (Throwable e) {
                try {
                    ostream.close();
                } catch (IOException ignored) {
                }
                // Errors other than IOException propagate to the caller after the stream is
                // closed.
                throw e;
            }
        }
        if (ostream != null) {
            return savedFile.getAbsolutePath();
        }
        return null;
    }

    public static int copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        long count = copyLarge(inputStream, outputStream);
        // A count above Integer.MAX_VALUE returns -1 instead of an overflowed int, although all
        // the bytes have still been copied.
        if (count > 2147483647L) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLarge(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long len = 0;
        while (true) {
            int bytesRead = inputStream.read(buffer);
            // Stops at the first non-positive read, which is end of stream. Neither stream is
            // closed here, so callers own both.
            if (bytesRead <= 0) {
                return len;
            }
            outputStream.write(buffer, 0, bytesRead);
            len += (long) bytesRead;
        }
    }

    public static void unzip(String sourceFileName, String desDir) throws IOException {
        ZipFile zipFile = new ZipFile(sourceFileName);
        try {
            Enumeration<? extends ZipEntry> en = zipFile.entries();
            byte[] buffer = new byte[2048];
            // Canonical paths resolve ".." and links, so an entry such as "../x" resolves outside
            // basePath. The method then throws before writing that entry, while entries written
            // earlier stay on disk.
            String basePath = new File(desDir, "").getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/outX" from matching the prefix
            // of "/data/out".
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            while (en.hasMoreElements()) {
                ZipEntry ze = en.nextElement();
                File f = new File(desDir, ze.getName());
                String targetPath = f.getCanonicalPath();
                if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
                    throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
                }
                if (ze.isDirectory()) {
                    f.mkdirs();
                } else {
                    // Parent directories are created for file entries whose directory entries are
                    // absent or come later in the archive.
                    if (!f.getParentFile().exists()) {
                        f.getParentFile().mkdirs();
                    }
                    OutputStream outputStream = new FileOutputStream(f);
                    try {
                        InputStream inputStream = zipFile.getInputStream(ze);
                        try {
                            while (true) {
                                int length = inputStream.read(buffer);
                                if (length <= 0) {
                                    break;
                                }
                                outputStream.write(buffer, 0, length);
                            }
                        } finally {
                            // Nested finally blocks close the entry stream, then the file, then
                            // the archive, even when a read or write fails.
                            inputStream.close();
                        }
                    } finally {
                        outputStream.close();
                    }
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
