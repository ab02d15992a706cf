/*
 * Static helpers for version numbers, per-process SharedPreferences, day-granular dates, JSON
 * conversion and clocks. One SimpleDateFormat with pattern yyyy-MM-dd is shared, and
 * SimpleDateFormat keeps mutable state, so every method using it is synchronized on the class.
 * getLocalDayStart avoids that lock by building its own format. Server time comes from SntpClock
 * and local time from System.currentTimeMillis.
 */
package com.dianping.networklog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkLogUtils {
    private static String versionName;
    private static SimpleDateFormat dateFormat;

    static {
        com.meituan.android.paladin.b.a("7dbd3de49c5f423687e7f0920427bc35");
        dateFormat = createDateFormat();
    }

    /**
     * Takes the first run of digits and dots, so 8.12.3-beta becomes 8.12.3 and then 8123. No
     * match, or a number too large for int, gives 0.
     */
    public static int getVersionCode(Context context) {
        try {
            String versionName = getVersionName(context);
            Matcher matcher = Pattern.compile("(\\d+\\.?)+").matcher(versionName);
            if (matcher.find()) {
                // digits of the version name with the dots removed
                return Integer.parseInt(matcher.group().replace(".", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns 0 for unparseable input instead of throwing. Only the date part is read, so a
     * successful result is midnight of that day in the default time zone.
     */
    public static synchronized long parseTime(String str) {
        try {
            Date parse = dateFormat.parse(str);
            if (parse != null) {
                return parse.getTime();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static SharedPreferences getPreferences(Context context, String str, int i) {
        return getPreferencesForProcess(context, str, i, ProcessUtils.getCurrentProcessName(context));
    }

    /**
     * Non-main processes get their own file, so name cfg in process remote becomes cfg.remote. An
     * empty or main process name keeps cfg.
     */
    public static SharedPreferences getPreferencesForProcess(Context context, String str, int i, String str2) {
        if (!TextUtils.isEmpty(str2) && !"main".equals(str2)) {
            str = str + "." + str2;
        }
        return context.getSharedPreferences(str, i);
    }

    public static synchronized String formatDate(long time) {
        return dateFormat.format(new Date(time));
    }

    @SuppressLint({"SimpleDateFormat"})
    public static SimpleDateFormat createDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Returns null for a null or empty map, but returns an empty object when every entry has an
     * empty key or value, since such entries are skipped.
     */
    public static JSONObject mapToJson(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        JSONObject jSONObject = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                if (!TextUtils.isEmpty(key)) {
                    if (!TextUtils.isEmpty(value)) {
                        jSONObject.put(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jSONObject;
    }

    /**
     * Formats server time as a date and parses it back, dropping the time of day to give local
     * midnight. Returns 0 if that fails.
     */
    public static synchronized long getTodayStartMillis() {
        long serverTime = com.meituan.android.time.SntpClock.currentTimeMillis();
        long time;
        try {
            String format = dateFormat.format(new Date(serverTime));
            time = dateFormat.parse(format).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            time = 0L;
        }
        return time;
    }

    private static synchronized String getVersionName(Context context) {
        if (TextUtils.isEmpty(versionName)) {
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (versionName == null) {
            versionName = "";
        }
        return versionName;
    }

    /**
     * Cuts at the first dot, so a.b.c gives a; null gives an empty string.
     */
    static String getPrefixBeforeDot(String str) {
        if (str == null) {
            return "";
        }
        int indexOf = str.indexOf(46);
        if (indexOf >= 0) {
            return str.substring(0, indexOf);
        }
        return str;
    }

    /**
     * Rounds half up to two places, so 1000 bytes becomes 0.9765625 and then 0.98.
     */
    public static double bytesToKb(long bytes) {
        return BigDecimal.valueOf(((double) bytes) / 1024.0d).setScale(2, 4).doubleValue();
    }

    /**
     * Gives the same result as getTodayStartMillis but uses its own format instance, so it needs
     * no lock.
     */
    public static long getLocalDayStart() {
        long serverTime = com.meituan.android.time.SntpClock.currentTimeMillis();
        long time;
        try {
            SimpleDateFormat createDateFormat = createDateFormat();
            String format = createDateFormat.format(new Date(serverTime));
            time = createDateFormat.parse(format).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            time = 0L;
        }
        return time;
    }

    static long getServerTime() {
        return com.meituan.android.time.SntpClock.currentTimeMillis();
    }

    static long getLocalTime() {
        return System.currentTimeMillis();
    }
}
