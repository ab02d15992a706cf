/*
 * Compares and truncates millisecond timestamps in the device's default time zone: same calendar
 * day, same Monday-based week, start of day, and an elapsed-time check. The SimpleDateFormat
 * instances are shared public constants, and the methods here lock mYearMonthDay around each use
 * because a formatter keeps mutable state.
 */
package com.meituan.android.common.locate.util;

import com.meituan.android.paladin.b;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MTDateUtils {
    static {
        b.a("58b3293c6aaf8031c82f4151833dc7fc");
    }

    /**
     * Each formatter is one shared instance that is not thread-safe, so every use must be
     * serialized, as the methods below do with mYearMonthDay.
     */
    public static final SimpleDateFormat mYearMonthDayHMS = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static final SimpleDateFormat mHMS = new SimpleDateFormat(
            "HH:mm:ss:SSS", Locale.CHINA);
    public static final SimpleDateFormat mMonthDayHMS = new SimpleDateFormat(
            "MMddHHmmss", Locale.CHINA);
    public static final SimpleDateFormat mYearMonthDay = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.CHINA);
    public static final SimpleDateFormat mMS = new SimpleDateFormat("mmss", Locale.CHINA);

    public static boolean isSameDay(long day1, long day2) {
        try {
            if (day1 == day2) {
                return true;
            }
            // Two stamps match when their yyyy-MM-dd strings are equal, so the day boundary is
            // local midnight; any exception gives false.
            synchronized (mYearMonthDay) {
                return mYearMonthDay.format(new Date(day1)).equals(mYearMonthDay.format(new Date(day2)));
            }
        } catch (Exception e) {
            LogUtils.d("isSameDay exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Weeks start on Monday. The Monday of each week is compared only when the years are equal, or differ by
     * one with the earlier stamp in December. That lets a late-December day match an early-January
     * day of the same week. Years further apart always give false.
     */
    public static boolean isSameWeek(long time1, long time2) {
        try {
            if (time1 == time2) {
                return true;
            }
            Calendar now = Calendar.getInstance();
            Calendar saved = Calendar.getInstance();
            now.setFirstDayOfWeek(Calendar.MONDAY);
            saved.setFirstDayOfWeek(Calendar.MONDAY);
            now.setTime(new Date(time1));
            saved.setTime(new Date(time2));
            int diff = now.get(Calendar.YEAR) - saved.get(Calendar.YEAR);
            if ((diff == 0)
                    || (diff == 1 && saved.get(Calendar.MONTH) == Calendar.DECEMBER)
                    || (diff == -1 && now.get(Calendar.MONTH) == Calendar.DECEMBER)) {
                // (DAY_OF_WEEK + 5) % 7 is the number of days since Monday: MONDAY (2) gives 0,
                // SATURDAY (7) gives 5 and SUNDAY (1) gives 6. Both calendars step back to their
                // week's Monday, which may fall in the previous year.
                now.add(Calendar.DAY_OF_MONTH, -((now.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                saved.add(Calendar.DAY_OF_MONTH, -((saved.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                return now.get(Calendar.YEAR) == saved.get(Calendar.YEAR)
                        && now.get(Calendar.DAY_OF_YEAR) == saved.get(Calendar.DAY_OF_YEAR);
            }
            return false;
        } catch (Exception e) {
            LogUtils.log(e);
            return false;
        }
    }

    public static long searchStartTime(long time) {
        synchronized (mYearMonthDay) {
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, so a stamp at 15:30
            // becomes 00:00 of the same local day. On a parse failure the input is returned
            // unchanged.
            String dateStr = mYearMonthDay.format(time);
            try {
                long searchStartTime;
                Date searchStartDate = mYearMonthDay.parse(dateStr);
                searchStartTime = searchStartDate.getTime();
                return searchStartTime;
            } catch (ParseException e) {
                LogUtils.d("parse date exception : " + e.getMessage());
                LogUtils.log(e);
            }
            return time;
        }
    }

    public static boolean intervalOK(long lastTime, long currentTime, long gap) {
        // True when strictly less than gap has passed: last 1000, current 1500 and gap 600 give
        // 500 < 600, so true. A currentTime earlier than lastTime also gives true.
        return (currentTime - lastTime) < gap;
    }
}
