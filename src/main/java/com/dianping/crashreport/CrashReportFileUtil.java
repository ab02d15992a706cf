/*
 * Supplies two static helpers for crash reporting: gzipString compresses a string into an
 * in-memory gzip byte array for an upload body, and writeFile stores a string as a UTF-8 text
 * file. Both print and swallow their errors rather than throwing.
 */
package com.dianping.crashreport;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

public class CrashReportFileUtil {
    /**
     * Returns an empty array for a null or empty string, and also when encoding or compression
     * fails with an IOException, so the result is never null.
     */
    public static byte[] gzipString(String str, String encoding) {
        byte[] compressed;
        if (TextUtils.isEmpty(str)) {
            compressed = new byte[0];
        } else {
            ByteArrayOutputStream out = null;
            GZIPOutputStream gzip = null;
            if (TextUtils.isEmpty(encoding)) {
                encoding = "UTF-8";
            }
            try {
                out = new ByteArrayOutputStream();
                gzip = new GZIPOutputStream(out);
                gzip.write(str.getBytes(encoding));
                gzip.flush();
                // The gzip stream is closed before toByteArray so that the gzip trailer is already
                // in the buffer when the bytes are taken.
                gzip.close();
                out.close();
                compressed = out.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                compressed = new byte[0];
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (gzip != null) {
                        gzip.close();
                    }
                } catch (Exception je2) {
                    je2.printStackTrace();
                }
            }

        }
        return compressed;
    }

    /**
     * Creates or truncates the file and writes the whole string; a failure such as a missing
     * directory is only printed, and the caller is not told.
     */
    public static void writeFile(File file, String str) {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(file, "utf-8");
            writer.print(str);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
