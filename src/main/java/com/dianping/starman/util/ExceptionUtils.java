/*
 * Renders a throwable's full stack trace into a String.
 */
package com.dianping.starman.util;

import com.meituan.android.paladin.b;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Description : ExceptionUtils
 */

public class ExceptionUtils {
    static {
        b.a("7e5552b6f38a66b143087e63e65387b6");
    }

    public static String getStackTrace(Throwable throwable) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);

        try {
            throwable.printStackTrace(printWriter);
            return result.toString();
        } finally {
            // The return value is computed before this runs, so closing the writer does not affect
            // the result.
            printWriter.close();
        }
    }
}
