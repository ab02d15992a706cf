/*
 * Appends one CRLF-terminated line to a file, creating the file if it is missing, and silently
 * ignores every failure, including a null path.
 */
package com.meituan.android.hplus.overwatch.track.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public final class FileUtil2 {
    static {
        com.meituan.android.paladin.b.a("3b2984df2d24a4b6e2b6fd1ad352b74b");
    }

    private FileUtil2() {
    }

    public static void appendLine(String filePath, String line) {
        try {
            File file = new File(filePath);
            // true opens in append mode; a missing file is created, but a missing parent directory
            // makes this throw into the catch.
            FileOutputStream fos = new FileOutputStream(file, true);
            // OutputStreamWriter without a charset uses the platform default encoding.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
            try {
                bw.write(line + "\r\n");
            } finally {
                // Closing the writer flushes the buffered text and closes the underlying stream.
                bw.close();
            }
        } catch (Exception e) {
            //DO NOTHING;
        }
    }
}
