/*
 * Produces the current time as GMT text. Each thread keeps its own formatter in a ThreadLocal, and
 * formatGmtNow sets that formatter's zone to GMT on every call before formatting.
 */
package com.meituan.android.mss.utils;

import com.meituan.android.paladin.PaladinResources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    static {
        PaladinResources.register("d31a37424459f04f6b1e5abe4d0e6e13");
    }

    /**
     * SimpleDateFormat is not thread-safe, so initialValue creates one lazily per thread.
     * Locale.US keeps the day and month names in English.
     */
    private static ThreadLocal<SimpleDateFormat> dateFormatHolder = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        }
    };

    public static String formatGmtNow() {

        Calendar now = Calendar.getInstance();
        SimpleDateFormat format = dateFormatHolder.get();
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String gmtDate = format.format(now.getTime());
        LogUtils2.log("DateUtils", "current date GMT format : " + gmtDate);
        return gmtDate;
    }

}
