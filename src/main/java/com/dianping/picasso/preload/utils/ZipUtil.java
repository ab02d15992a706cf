/*
 * Streams a zip's entries one by one into outputDir, making folders as needed. It returns true
 * only when every entry was written. Any IOException, or an entry that resolves outside outputDir,
 * gives false, and entries already written stay on disk.
 */
package com.dianping.picasso.preload.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a bundle zip into a folder; entries that would land outside it fail the whole unpack.
 */
public class ZipUtil {

    public static boolean unzip(File zipFile, File outputDir) {
        ZipInputStream zin = null;
        try {
            // The trailing separator makes the prefix check exact: with base /a/out/, the path
            // /a/output/x does not pass.
            String base = outputDir.getCanonicalPath() + File.separator;
            zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(outputDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry may come without, or before, an entry for its folder, so its parent
                // folders are made here.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = zin.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
