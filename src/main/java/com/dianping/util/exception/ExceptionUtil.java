/*
 * Turns a throwable's printed stack trace into a string, returning null for a null throwable.
 */
package com.dianping.util.exception;

import com.meituan.android.paladin.b;

public class ExceptionUtil {
    static {
        b.a("a52f664722440fdcf3790b37cd3d5ed0");
    }

    public static String throwable2string(Throwable e) {
        if (e == null) {
            return null;
        } else {
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            try {
                try {
                    // The PrintStream writes the full trace into the in-memory buffer rather than
                    // to the console.
                    e.printStackTrace(new java.io.PrintStream(baos));
                } catch (Throwable eParseStack) {
                    // If printing fails, that failure goes to standard error and whatever was
                    // already buffered is still returned.
                    eParseStack.printStackTrace();
                }
            } finally {
                try {
                    baos.close();
                } catch (Throwable eCloseStream) {
                    eCloseStream.printStackTrace();
                }
            }
            // Bytes are decoded with the platform default charset.
            return baos.toString();
        }
    }
}
