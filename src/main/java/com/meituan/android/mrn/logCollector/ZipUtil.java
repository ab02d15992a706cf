/*
 * Packs a file or a folder's contents into a zip archive and reads the top-level name of an
 * archive. zip walks directories through zipFileOrDirectory, which writes one entry per regular
 * file with a slash-separated path prefix; getRootFileName looks only at the first entry.
 */
package com.meituan.android.mrn.logCollector;

import com.meituan.android.mrn.utils.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {
    //用于压缩成zip格式
    public static boolean zip(File folderPath, File zipPath) {
        // Returns false when the output file cannot be opened or any single file fails.
        boolean result = false;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipPath));
            // A folder's children go at the archive root without the folder's own name: folder
            // logs holding a.txt and sub/b.txt gives entries a.txt and sub/b.txt.
            if (folderPath.isFile()) {
                zipFileOrDirectory(zos, folderPath, "");
            } else {
                File[] files = folderPath.listFiles();
                if (files != null) {
                    for (int index = 0; index < files.length; index++) {
                        File file = files[index];
                        zipFileOrDirectory(zos, file, "");
                    }
                }
            }
            result = true;

        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            IOUtil.closeQuietly(zos);
        }
        return result;
    }

    private static void zipFileOrDirectory(ZipOutputStream out, File fileToZip, String parenDirectoryName) throws IOException {
        // Directories add no entry of their own, so empty directories are absent from the archive.
        if (fileToZip.isDirectory()) {
            File[] files = fileToZip.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    zipFileOrDirectory(out, files[i], parenDirectoryName + fileToZip.getName() + "/");
                }
            }
            return;
        }
        // Copies in 4096-byte chunks; the entry is closed only after the whole file is written.
        byte[] buf = new byte[4096];
        int len;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileToZip);
            ZipEntry zipEntry = new ZipEntry(parenDirectoryName + fileToZip.getName());
            out.putNextEntry(zipEntry);
            while ((len = fis.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.closeEntry();

        } finally {
            IOUtil.closeQuietly(fis);
        }

    }

    public static String getRootFileName(InputStream is) {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(is);
            ZipEntry zipEntry = zis.getNextEntry();
            if (zipEntry == null) {
                return null;
            }
            String name = zipEntry.getName();
            // Example: bundle/index.js or /bundle/index.js gives bundle; a name with no slash
            // after the first character is returned as stored.
            if (name != null) {
                if (name.startsWith("/")) {
                    name = name.substring(1);
                }
                int index = name.indexOf("/");
                if (index > 0) {
                    return name.substring(0, index);
                }
            }
            return zipEntry.getName();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The caller's stream is closed in every case, so it cannot be reused afterwards.
            IOUtil.closeQuietly(is);
        }
        return null;
    }

}
