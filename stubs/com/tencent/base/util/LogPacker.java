package com.tencent.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the Tencent base library's log packer: zips the given log files (those that exist)
 * into one file; false when there is none or the zip cannot be written.
 */
public class LogPacker {
    public static boolean pack(File[] files, File out) {
        boolean any = false;
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            byte[] buf = new byte[8192];
            for (File f : files) {
                if (f == null || !f.isFile()) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        zip.write(buf, 0, n);
                    }
                }
                zip.closeEntry();
                any = true;
            }
        } catch (Exception e) {
            return false;
        }
        return any;
    }
}
