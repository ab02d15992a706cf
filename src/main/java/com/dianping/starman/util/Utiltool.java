/*
 * Small helpers for the downloader: create a directory path, read the clock, read the first value
 * of a header as text or as a long, and convert an HTTP date string to milliseconds.
 */
package com.dianping.starman.util;

import com.meituan.android.paladin.b;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Description : Utiltool
 */

public class Utiltool {

    static {
        b.a("3f0262b31cdad98aacfbf3fce556fc95");
    }

    /**
     * Creates the directory and any missing parents; the result of mkdirs is ignored, so failure
     * is silent.
     */
    public static void createFile(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    public static long getSystemTime() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the first value for the name, or null when the map is null, the name is absent or
     * its list is empty.
     */
    public static String getHeadersValueString(Map<String, List<String>> headers, String name) {
        if (headers == null) {
            return null;
        }
        List<String> values = headers.get(name);
        if ((values != null) && (!values.isEmpty())) {
            return values.get(0);
        }
        return null;
    }

    /**
     * Returns 0 when the header is missing or its first value does not parse, so "abc" and an
     * absent header both give 0.
     */
    public static long getHeadersValueLong(Map<String, List<String>> headers, String name) {
        long resut = 0L;
        if (headers == null) {
            return resut;
        }
        List<String> values = headers.get(name);
        if ((values != null) && (!values.isEmpty())) {
            try {
                resut = Long.valueOf(values.get(0));
            } catch (Exception expection) {
            }
        }
        return resut;
    }

    /**
     * Uses the Date(String) parser and returns epoch milliseconds; an unparseable string makes it
     * throw IllegalArgumentException.
     */
    public static long getTimeByGMTForMat(String time) {
        return new Date(time).getTime();
    }


}
