/*
 * Formats dates and durations for display, parses fixed date patterns, finds day boundaries, and
 * keeps a clock offset learned from an HTTP response date. The shared SimpleDateFormat constants
 * keep parse and format state between calls. So every method here that uses one is either static
 * synchronized or locks the formatter it uses, while formatters built inside a method need no
 * lock. setHttpResponseDate stores the offset in TIME_CALIBRATOR, which currentTimeMillis and
 * timeCalibrator read. Until a server date has been accepted the offset stays zero and
 * currentTimeMillis equals the system clock.
 */
package com.dianping.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
  /**
   * Lower bound for a server date that setHttpResponseDate accepts; a parsed date earlier than
   * this leaves the stored offset unchanged.
   */
  public static final long RELEASE_ZERO_TIMESTAMP = 1298908800000L;
  /**
   * format and format2 return an empty string for a date earlier than this, the same as for null.
   */
  public static final long ZERO_TIMESTAMP = 1044028800000L;

  public static final long ONE_SECOND = 1000L;
  public static final long ONE_MINUTE = ONE_SECOND * 60L;
  public static final long ONE_HOUR = ONE_MINUTE * 60L;
  public static final long HALF_DAY = ONE_HOUR * 12L;
  public static final long ONE_DAY = ONE_HOUR * 24L;

  static {
    b.a("602055984aba2fd00d58422b204044b4");
  }

  private static final DateFormat FMT_DATE_NO_YEAR = new SimpleDateFormat("MM-dd", Locale.US);
  private static final DateFormat FMT_DATE = new SimpleDateFormat("yy-MM-dd", Locale.US);
  private static final DateFormat FMT_TIME = new SimpleDateFormat("HH:mm", Locale.US);
  private static final DateFormat FMT_DATE_TIME_NO_YEAR = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
  private static final DateFormat FMT_DATE_TIME = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.US);

  /**
   * Milliseconds to add to the device clock to match the last accepted server time, positive when
   * the server is ahead; only setHttpResponseDate writes it.
   */
  private static long TIME_CALIBRATOR = 0;

  private static final SimpleDateFormat DATE_FORMATER = new SimpleDateFormat("yyyy-M-d", Locale.US);

  /**
   * The single M and d accept one or two digits when parsing, so a month of 8 parses whether
   * written 8 or 08; getTime locks this instance before each use.
   */
  private static final SimpleDateFormat DATETIME_FORMATER = new SimpleDateFormat("yyyy-M-d HH:mm", Locale.US);

  private static final SimpleDateFormat YEAR_MONTH_DAY_FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

  /**
   * 当天显示时分；去年及以前显示年月日；今年显示月日
   */
  public static synchronized String format(Date date) {
    if (date == null || date.getTime() < ZERO_TIMESTAMP) {
      return "";
    } else {
      // Fields are compared in the device's default time zone, so "today" means the local calendar
      // day, not the last 24 hours.
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);

      Calendar calNow = Calendar.getInstance();
      if (calNow.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
          && calNow.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
          && calNow.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)) {
        return FMT_TIME.format(date);
      } else {
        // The same year on another day gives MM-dd; any other year gives yy-MM-dd, later years
        // included.
        return calNow.get(Calendar.YEAR) == cal.get(Calendar.YEAR) ? FMT_DATE_NO_YEAR.format(date) : FMT_DATE.format(date);
      }
    }
  }

  /**
   * 明天及以后：      13-08-06
   * 今天：                 18:08
   * 昨天:                 昨天 18:08
   * 前天                   前天 18:08
   * 今年的其它日子  08-06
   * 去年或更早的日子  13-08-06
   */
  public static synchronized String format2(Context context, Date date) {
    if (date == null || date.getTime() < ZERO_TIMESTAMP) {
      return "";
    } else {
      // Truncates now to local midnight; every branch below compares the raw millis against this
      // midnight in steps of ONE_DAY.
      Calendar cal = Calendar.getInstance();
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      long today = cal.getTimeInMillis();
      long d = date.getTime();
      // The comparisons are strict, so a time exactly at the next midnight still falls in the
      // today branch (shown as 00:00), and a time exactly at today's midnight falls in the
      // yesterday branch.
      if (d > today + ONE_DAY) { // 明天及以后
        return FMT_DATE.format(date);
      } else if (d > today) { // 今天
        return FMT_TIME.format(date);
      } else if (d > today - ONE_DAY) {
        // Example: with today's midnight at M, a time of M minus one hour lands here and gives the
        // localized yesterday label, a space, then 23:00.
        String d1 = context.getString(R.string.dputils_yesterday);
        String d2 = FMT_TIME.format(date);
        return d1 + " " + d2;
      } else if (d > today - 2 * ONE_DAY) {
        String d1 = context.getString(R.string.dputils_the_day_before_yesterday);
        String d2 = FMT_TIME.format(date);
        return d1 + " " + d2;
      } else {
        // cal still holds today's midnight at this point, so thisYear is read before cal is reused
        // for the target time.
        int thisYear = cal.get(Calendar.YEAR);
        cal.setTimeInMillis(d);
        int thatYear = cal.get(Calendar.YEAR);

        // Later dates were handled above, so this check only separates earlier days of this year
        // from earlier years.
        return thisYear == thatYear ? FMT_DATE_NO_YEAR.format(date) : FMT_DATE.format(date);
      }
    }
  }

  public static void setHttpResponseDate(String respDate) {
    try {
      // A new formatter is built per call with Locale.US, so English day and month abbreviations
      // parse whatever the device locale is.
      SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
      // Any exception or error thrown by the parse or by trim is swallowed by the catch below,
      // leaving the previous offset in place.
      Date dte = format.parse(respDate.trim());
      if (dte.getTime() < RELEASE_ZERO_TIMESTAMP) {
        return;
      }
      // The offset is server time minus device time: a server 5 s ahead stores +5000.
      TIME_CALIBRATOR = dte.getTime() - System.currentTimeMillis();
    } catch (Exception | Error e) {
    }
  }

  public static long currentTimeMillis() {
    return System.currentTimeMillis() + TIME_CALIBRATOR;
  }

  /**
   * 获取下一天对应的 时间戳
   */
  public static long getNextDayTimeMillis() {
    Calendar cal = Calendar.getInstance();
    // Hour 24 is lenient input that Calendar rolls over to 00:00 of the following day, giving the
    // next local midnight.
    cal.set(Calendar.HOUR_OF_DAY, 24);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTimeInMillis();
  }

  public static long timeCalibrator() {
    return TIME_CALIBRATOR;
  }

  /**
   * 计算时间戳所在那一天0:00的时间戳（按东八区计算）
   */
  public static long today(long timestamp) {
    // Worked example: input 0 becomes 28,800,000 (eight hours); that mod ONE_DAY is 28,800,000, so
    // flooring gives 0; subtracting eight hours returns -28,800,000, the UTC+8 midnight before the
    // epoch, regardless of the device time zone.
    timestamp += 28800000L; // 先加8小时，按东八区取整到天
    timestamp = timestamp - timestamp % ONE_DAY;
    timestamp -= 28800000L; // 再减回8小时
    return timestamp;
  }

  /**
   * Checks if two dates are on the same day ignoring time.</p>
   * <p>28 Mar 2002 13:45 and 28 Mar 2002 06:01 would return true.
   * 28 Mar 2002 13:45 and 12 Mar 2002 13:45 would return false.
   *
   * @param date1 the first date, not altered, not null
   * @param date2 the second date, not altered, not null
   * @return true if they represent the same day
   * @throws IllegalArgumentException if either date is <code>null</code>
   */
  public static boolean isSameDay(Date date1, Date date2) {
    if (date1 == null || date2 == null) {
      throw new IllegalArgumentException("The date must not be null");
    }
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(date1);
    Calendar cal2 = Calendar.getInstance();
    cal2.setTime(date2);
    return isSameDay(cal1, cal2);
  }

  /**
   * Checks if two calendars represent the same day ignoring time.</p>
   * <p>28 Mar 2002 13:45 and 28 Mar 2002 06:01 would return true.
   * 28 Mar 2002 13:45 and 12 Mar 2002 13:45 would return false.
   *
   * @param cal1 the first calendar, not altered, not null
   * @param cal2 the second calendar, not altered, not null
   * @return true if they represent the same day
   * @throws IllegalArgumentException if either calendar is <code>null</code>
   */
  public static boolean isSameDay(Calendar cal1, Calendar cal2) {
    if (cal1 == null || cal2 == null) {
      throw new IllegalArgumentException("The date must not be null");
    }
    // ERA keeps same-numbered years of different eras apart; YEAR plus DAY_OF_YEAR identifies the
    // day, each read in that calendar's own time zone.
    return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
        cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
  }

  /**
   * return a string for the date at target time zone, according to format.
   */
  public static String formatDate2TimeZone(long date, String format, String timeZone) {
    SimpleDateFormat simpleDateFormat;
    // From API 26 the display-category default locale is used, which can differ from the general
    // default locale.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault(Locale.Category.DISPLAY));
    } else {
      simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
    }
    // TimeZone.getTimeZone returns GMT for an unrecognized ID, so an unknown timeZone string
    // formats in GMT instead of failing.
    TimeZone tz = TimeZone.getTimeZone(timeZone);
    simpleDateFormat.setTimeZone(tz);
    return simpleDateFormat.format(date);
  }

  /**
   * return a string for the date at target time zone, according to format.
   */
  public static String formatDate2TimeZone(Date date, String format, String timeZone) {
    SimpleDateFormat simpleDateFormat;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault(Locale.Category.DISPLAY));
    } else {
      simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
    }
    TimeZone tz = TimeZone.getTimeZone(timeZone);
    simpleDateFormat.setTimeZone(tz);
    return simpleDateFormat.format(date);
  }

  public static String secToTime(Context context, int seconds) {
    String time = "";
    if (seconds > 0) {
      // Example: 3725 s gives 62 min, then 1 hour and 2 minutes; leftover seconds are dropped and
      // zero parts are omitted, so 59 s or less gives an empty string.
      int mins = seconds / 60;
      int hours = mins / 60;
      mins = mins % 60;

      if (hours > 0) {
        // Each part comes from a localized format string with one integer argument, and the parts
        // are joined with no separator.
        time += context.getString(R.string.dputils_hour, hours);
      }
      if (mins > 0) {
        time += context.getString(R.string.dputils_minute, mins);
      }
    }
    return time;
  }

  public static String secToMinutes(Context context, int seconds) {
    String time = "";
    if (seconds > 0) {
      // Counts total minutes without splitting off hours: 3725 s gives 62, and under 60 s gives an
      // empty string.
      int mins = seconds / 60;
      if (mins > 0) {
        time += context.getString(R.string.dputils_minute, mins);
      }
    }
    return time;
  }

  public static String formatTime(Calendar cal) {
    return formatTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
  }

  /**
   * 给定时、分，得到 xx:xx
   */
  public static String formatTime(int hour, int minute) {
    // %02d pads to at least two digits: hour 9 and minute 5 give 09:05.
    return String.format("%02d", hour) + ":" + String.format("%02d", minute);
  }

  /**
   * 给定月份、日期，得到 xx-xx
   */
  public static String formatDate(int month, int date) {
    // month is zero-based as in Calendar.MONTH, hence the +1: (0, 7) gives 01-07.
    return String.format("%02d", (month + 1)) + "-" + String.format("%02d", date);
  }


  /**
   * Check whether the current time is between start and end
   */
  public static boolean isDuringDate(String start, String end) {
    // A null time zone leaves the formatter on the device's default time zone.
    return isDuringDate(start, end, null);
  }

  public static boolean isDuringDate(String start, String end, TimeZone timeZone) {
    SimpleDateFormat simpleDateFormat;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault(Locale.Category.DISPLAY));
    } else {
      simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }
    if (timeZone != null) {
      simpleDateFormat.setTimeZone(timeZone);
    }
    Date startDate, endDate, currentDate;
    try {
      startDate = simpleDateFormat.parse(start);
      endDate = simpleDateFormat.parse(end);
      currentDate = new Date();
      // Both bounds are exclusive, so the current time exactly equal to start or end gives false,
      // and a start after end always gives false.
      return currentDate.after(startDate) && currentDate.before(endDate);
    } catch (ParseException e) {
      // A start or end that does not match yyyy-MM-dd HH:mm:ss makes the whole check false.
      return false;
    }
  }

  /**
   * 解析 "yyyy-M-d HH:mm" 格式的时间，解析失败返回当前时间
   *
   * @param time String
   * @return Date
   */
  public static Date getTime(String time) {
    Date date;
    try {
      // Locks the shared formatter, since SimpleDateFormat holds state between calls.
      synchronized (DATETIME_FORMATER) {
        date = DATETIME_FORMATER.parse(time);
      }
    } catch (ParseException e) {
      // On a parse failure the result is the device's current time, not the offset-corrected
      // currentTimeMillis().
      date = new Date();
    }
    return date;
  }

  /**
   * The class-level lock also serializes this with format and format2, which hold the same lock.
   */
  public static synchronized Date getYearMonthDay(String time) {
    Date date;
    try {
      date = YEAR_MONTH_DAY_FORMATTER.parse(time);
    } catch (ParseException e) {
      date = new Date();
    }
    return date;
  }

  public static boolean isFirstDateBeforeNDaysOfSecond(Date first, Date second, int n) {
    long a = first.getTime();
    long b = second.getTime();
    // True only when first is strictly earlier and less than n whole days earlier: n = 1 with a
    // gap of exactly 24 h gives false; 24L makes the product long, so a large n does not overflow
    // int.
    return a < b && (b - a < n * 24L * 3600L * 1000L);
  }

  /**
   * 获得今天("年-月-日")的Calendar
   */
  public static Calendar getToday() {
    return getDate(new Date());
  }

  /**
   * 获得相应的时间("年-月-日")的Calendar
   */
  public static Calendar getToday(long date) {
    return getDate(new Date(date));
  }

  private static Calendar getDate(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    // clear() resets hour, minute, second and millisecond, which set(year, month, day) leaves
    // unset, so the result is local midnight of that date.
    calendar.clear();

    calendar.set(year, month, day);

    return calendar;
  }

  /**
   * Same truncation as getDate, in the device time zone, unlike today(long), which always uses
   * UTC+8.
   */
  public static long getBeginingTimeOfTheDay(long timeInMillis) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(timeInMillis);

    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    calendar.clear();

    calendar.set(year, month, day);

    return calendar.getTimeInMillis();
  }

  /**
   * 返回含义"x天x小时x分x秒"
   *
   * @return 天, 时, 分, 秒
   */
  public static long[] count(Long time) {
    // A negative duration returns null rather than an array.
    if (time < 0)
      return null;
    long[] t_time = {0, 0, 0, 0};

    // Example: 90,061,000 ms gives 1 day with 3,661,000 ms left over, which splits into 1 hour, 1
    // minute and 1 second.
    t_time[0] = time / (1000L * 60L * 60L * 24L);    //天

    t_time[1] = (time % (1000L * 60L * 60L * 24L)) / (1000L * 60L * 60L);  //时

    t_time[2] = (time % (1000L * 60L * 60L * 24L)) % (1000L * 60L * 60L) / (1000L * 60L);//分

    t_time[3] = (time % (1000L * 60L * 60L * 24L)) % (1000L * 60L) % (1000L * 60L) / (1000L);//秒
    return t_time;
  }

  // date is in seconds; formatted in the device's local time zone
  public static String toCouponString(long date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(date * 1000L);

    int year = calendar.get(Calendar.YEAR);
    // month range: 1 - 12
    int month = calendar.get(Calendar.MONTH) % 12 + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    // Yields year.MM.dd, with month and day padded to two digits.
    return year + "." + getReadableTimeField(month) + "." + getReadableTimeField(day);
  }

  private static String getReadableTimeField(int field) {
    // Pads single digits only: 7 gives "07" and 12 gives "12".
    if (field < 10) {
      return "0" + field;
    } else {
      return field + "";
    }
  }

  public static long getTimeInMillisAfterInterval(long timeInMillis, int interval) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(timeInMillis);

    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    // Truncates to local midnight first, so the result is midnight interval calendar days later.
    calendar.clear();

    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, day);

    // Adding to DATE moves whole calendar days, so the result stays at local midnight even across
    // a daylight-saving change; a negative interval moves back.
    calendar.add(Calendar.DATE, interval);

    return calendar.getTimeInMillis();
  }

  /**
   * 返回当前的本地时间，单位为秒。
   *
   * @return 当前的本地时间，单位为秒
   */
  public static long now() {
    // Reads the raw device clock, without the TIME_CALIBRATOR offset.
    return System.currentTimeMillis() / 1000;
  }

  /**
   * 返回一个时间的格式化文本串表达式，如01:02:03
   *
   * @param sec 以秒为单位的时长
   * @return 格式化后的 时:分:秒
   */
  public static String formattedTime(long sec) {
    // Hours are not capped at 24: 3723 s gives 01:02:03 and 90,000 s gives 25:00:00.
    long hour = sec / 3600;
    long leftTimer = sec % 3600;
    long minute = leftTimer / 60;

    leftTimer = leftTimer % 60;
    long second = leftTimer;

    String timer = null;

    // 小时部分
    if (hour < 10) {
      timer = "0" + hour;
    } else {
      timer = "" + hour;
    }
    // 分钟部分
    if (minute < 10) {
      timer = timer + ":0" + minute;
    } else {
      timer = timer + ":" + minute;
    }
    // 秒部分
    if (second < 10) {
      timer = timer + ":0" + second;
    } else {
      timer = timer + ":" + second;
    }

    return timer;
  }

  public static String formattedTime2(long sec) {
    // An hour or more falls back to hours:minutes:seconds; below that the result is mm:ss, e.g.
    // 125 s gives 02:05.
    if (sec >= 3600) {
      return formattedTime(sec);
    }
    long leftTimer = sec % 3600;
    long minute = leftTimer / 60;

    leftTimer = leftTimer % 60;
    long second = leftTimer;

    String timer = null;

    // 分钟部分
    if (minute < 10) {
      timer = "0" + minute;
    } else {
      timer = "" + minute;
    }
    // 秒部分
    if (second < 10) {
      timer = timer + ":0" + second;
    } else {
      timer = timer + ":" + second;
    }

    return timer;
  }

}
