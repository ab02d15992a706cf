/*
 * Sends log output to the Logan SDK. init puts both shared date formats in GMT+8 and then starts
 * the SDK. write prefixes each line with a timestamp, the level and the tag. upload asks the SDK
 * to send the logs for the last seven days. init, write and upload each catch any Exception and
 * only print its stack trace, so callers never see a failure. init should run first, or the
 * formats keep the device's default time zone.
 */
package com.sankuai.xm.integration.logan;

import android.content.Context;

import com.dianping.networklog.Logan;
import com.sankuai.xm.log.ILoganWriter;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Logan logger
 */
public class LoganWriter implements ILoganWriter {
    static {
        com.meituan.android.paladin.b.a("8b9eb6d7aad60d0ad6c253453ce10067");
    }

    /**
     * Pattern letter kk gives hours from 1 to 24, so midnight prints as 24, not 00; colons also
     * separate the date parts.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy:MM:dd kk:mm:ss:SSS");
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Logan SDK 初始化
     */
    @Override
    public void init(String path, Context context) {
        try {
            // The zone is set before the SDK call, so the formats stay in GMT+8 even if
            // Logan.init(context) throws.
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            dayFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Logan.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 日志写入本地
     *
     * @param level 日志等级
     * @param tag   日志标示
     * @param log   日志详情
     */
    @Override
    public void write(String level, String tag, String log) {
        try {
            long curTimesmap = System.currentTimeMillis();
            String time;
            // The formatter is a shared static and SimpleDateFormat is not thread-safe, so
            // concurrent writers are serialized on it.
            synchronized (timeFormat) {
                time = timeFormat.format(curTimesmap);
            }
            // Each record is time, level, tag and message joined by single spaces and ended with a
            // newline.
            Logan.w(new StringBuffer(time).append(' ').append(level).append(' ').append(tag).append(' ').append(log).append('\n').toString(), 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传最近7天的日志
     */
    @Override
    public void upload(String send_url) {
        try {
            String[] dates = new String[7];
            long curTimesmap = System.currentTimeMillis();
            // dates[0] is today and dates[6] is six days earlier, since each step subtracts
            // 86,400,000 ms, which is one day.
            for (int i = 0; i < dates.length; i++) {
                dates[i] = dayFormat.format(curTimesmap);
                curTimesmap -= 24 * 60 * 60 * 1000;
            }
            Logan.s(dates, send_url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
