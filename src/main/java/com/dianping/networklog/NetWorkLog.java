/*
 * Static wrappers that forward time queries to NetLogTime and log writes to Logan.
 */
package com.dianping.networklog;

/**
 * 网络日志操作类
 */
public class NetWorkLog {
    static {
        com.meituan.android.paladin.b.a("d8aa150eaef9eed268c68eb0714a9239");
    }

    public static long generateTime() {
        return NetLogTime.time();
    }
    public static long generateLocalTime() {
        return NetLogTime.localTime();
    }


    /**
     * @param content tag 内容
     * @param type 日志写入等级
     * @param beginTime 开始时间
     * @param endTime 结束时间
     */
    public static void w(String content, int type, long beginTime, long endTime) {
        // Forwards with a fixed 1 and null tags, plus the caller's time range.
        Logan.w(content, type, 1, null, beginTime, endTime);
    }

    /**
     * 该方法已经废弃，请使用Logan.w
     */
    @Deprecated
    public static void w(String content) {
        // Always forwards with type 4.
        Logan.w(content, 4);
    }

    /**
     * 该方法已经废弃，请使用Logan.s
     */
    @Deprecated
    public static void send(String date, String to, String cb) {
        // Only date is used: it is wrapped in a one-element array and sent with an empty string.
        // to and cb are ignored.
        Logan.s(new String[]{date}, "");
    }
}
