package com.meituan.fd.xiaodai.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates for the loan site's cookies.
 */
public final class DateUtils {
    private static final long COOKIE_LIFE = 30L * 24 * 60 * 60 * 1000;

    private DateUtils() {
    }

    /** A cookie's expiry date, a month from now, in the HTTP date form. */
    public static String getExpires() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(System.currentTimeMillis() + COOKIE_LIFE));
    }
}
