/*
 * Gzip-compresses a file by streaming the source in 1 KB chunks into a GZIPOutputStream on the
 * destination path. It returns true only if the full copy, finish and close succeed. Any exception
 * is printed and gives false, and a partly written destination file may remain.
 */
package com.dianping.base.push.pushservice.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

public class FileGzipper {
    static {
        com.meituan.android.paladin.b.a("efd3498adf80aa0800e4e160cddeddc9");
    }

    public static boolean compressFile(String source, String destination) {
        boolean result = false;
        FileInputStream fIn = null;
        GZIPOutputStream gzOut = null;
        try {
            fIn = new FileInputStream(source);
            gzOut = new GZIPOutputStream(new FileOutputStream(destination));
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop.
            while ( (len = fIn.read(buffer)) > 0) {
                gzOut.write(buffer, 0, len);
            }
            fIn.close();
            // finish writes the gzip trailer. Without it the output would not be a complete gzip
            // file.
            gzOut.finish();
            gzOut.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This second close is for the failure path. On success both streams are already
            // closed, and closing them again has no effect.
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (gzOut != null) {
                try {
                    gzOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
