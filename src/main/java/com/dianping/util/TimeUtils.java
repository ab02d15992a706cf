/*
 * Time helpers built on a server time offset and on day boundaries fixed at UTC+8.
 */
package com.dianping.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtils {

    static {
        com.meituan.android.paladin.b.a("602055984aba2fd00d58422b204044b4");
    }

    private static final DateFormat monthDayFormat = new SimpleDateFormat("MM-dd", Locale.US);
    private static final DateFormat shortDateFormat = new SimpleDateFormat("yy-MM-dd", Locale.US);
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private static final DateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
    private static final DateFormat shortDateTimeFormat = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.US);
    private static long serverTimeOffset = 0;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d", Locale.US);
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-M-d HH:mm", Locale.US);
    private static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * 获取服务器时间
     */
    public static long getServerTime() {
        // With the initial offset of 0, this equals the device clock.
        return System.currentTimeMillis() + serverTimeOffset;
    }

    public static long getDayStart(long timestamp) {
        // Shifts by 8 hours so that the remainder by 86400000 ms cuts at midnight UTC+8, then
        // shifts back. For 1700000000000, the shifted value is 1700028800000, the remainder is
        // 22400000, and the result is 1699977600000.
        timestamp = timestamp + 8 * 60 * 60 * 1000;
        long delta = timestamp % 86400000;
        return timestamp - delta - 8 * 60 * 60 * 1000;
    }
}
