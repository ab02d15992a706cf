/*
 * Date helpers built on a clock offset: syncServerTime records how far a server's HTTP Date header
 * differs from the local clock, and serverTime applies it. Other helpers compute local midnight
 * and the day start on a fixed +8 hour offset.
 */
package com.dianping.nvnetwork.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    static {
        com.meituan.android.paladin.b.a("bc2795726f4e0434bc1ff425238b4757");
    }

    private static final DateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    private static final DateFormat shortDateFormat = new SimpleDateFormat("yy-MM-dd");
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static final DateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    private static final DateFormat shortDateTimeFormat =
            new SimpleDateFormat("yy-MM-dd HH:mm");

    private static long serverTimeOffset = 0;

    /**
     * Expects an RFC 1123 date such as "Tue, 15 Nov 1994 08:12:31 GMT". A null, unparsable or
     * too-early value leaves the previous offset unchanged.
     */
    public static void syncServerTime(String httpDateField) {
        try {
            // 将服务器返回的时间转换为客户端时间
            SimpleDateFormat serverDateFormat =
                    new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            Date serverDate = serverDateFormat.parse(httpDateField.trim());
            if (serverDate.getTime() < 1298908800000l) {
                // 忽略小于2011年3月1号的服务器时间
                return;
            }
            serverTimeOffset = serverDate.getTime() - System.currentTimeMillis();
        } catch (Exception e) {
            // ignore
        } catch (Error e) {
            // ignore
        }
    }

    /** Now by the server's clock (the local clock plus the offset syncServerTime found). */
    public static long serverTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    public static long getDayEndMillis() {
        Calendar cal = Calendar.getInstance();
        // Calendar is lenient by default, so hour 24 rolls over to 00:00 of the next day in the
        // default time zone.
        cal.set(Calendar.HOUR_OF_DAY, 24);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long dayEnd = cal.getTimeInMillis();
        return dayEnd;
    }

    /**
     * Floors the shifted time to a whole day, then shifts back. Example: time 0 becomes
     * 28,800,000, and 28,800,000 % 86,400,000 = 28,800,000, so daysTime is 0 and the result is
     * -28,800,000.
     */
    public static long getDayStartMillis(long time) {
        // 加上8个小时时差
        final long extra = 8 * 3600 * 1000;
        time = time + extra;
        // 计算天数
        final long v = 3600 * 1000 * 24;
        long daysTime = time - (time % v);
        return daysTime - extra;
    }
}
