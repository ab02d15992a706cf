/*
 * Formats second counts as padded clock strings, and converts between millisecond timestamps and
 * date-time strings in the default time zone.
 */
package com.dianping.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /**
     * 两位格式化时分秒
     *
     * @param time
     * @return
     */
    public static String formattedTime(long time) {
        // time is in seconds, and hours are not capped at 24: 3725 gives 01:02:05 and 90000 gives
        // 25:00:00.
        long hour = time / 3600;
        long min = time % 3600 / 60;
        long sec = time % 3600 % 60;
        String strTime = (hour < 10 ? "0" + hour : hour + "") + ":" + (min < 10 ? "0" + min : min + "") + ":"
                + (sec < 10 ? "0" + sec : sec + "");
        return strTime;
    }


    public static String formattedTimeInChinese(long time) {
        long hour = time / 3600;
        long min = time % 3600 / 60;
        long sec = time % 3600 % 60;

        String strHour = hour < 10 ? "0" + hour : hour + "";
        String strMins = min < 10 ? "0" + min : min + "";
        String strSeccond = sec < 10 ? "0" + sec : sec + "";
        // The hour part is dropped only when it formats as 00: 125 gives 02分05秒, while 3725 gives
        // 01时02分05秒.
        return strHour.equals("00") ? strMins + "分" + strSeccond + "秒" : strHour + "时" + strMins + "分" + strSeccond + "秒";
    }

    /**
     * 把时间根据时间戳格式化
     *
     * @param timestampString
     * @return
     */
    public static String UnixToDate(String timestampString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The string is taken as milliseconds since the epoch. A non-numeric string throws
        // NumberFormatException to the caller.
        Long timestamp = new Long(timestampString);
        String date = sdf.format(new Date(timestamp));
        return date;
    }

    /**
     * yyyy-MM-dd HH:mm format to milliseconds.
     *
     * @param date
     * @return
     */
    public static Long dateToUnix(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d;
        long l = 0;
        try {
            // Parsed in the default time zone. Unparsable or null input is caught, and 0 is
            // returned.
            d = sdf.parse(date);
            l = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }
}
