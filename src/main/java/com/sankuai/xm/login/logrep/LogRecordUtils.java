/*
 * Static helpers in front of LogReportService. Single events are passed straight through, while
 * async events are timed: a start records a timestamp under the key event+callbackId, and an end
 * takes the oldest start for that key, adds the elapsed milliseconds as "time" and logs the event.
 * Starts and ends must use the same event and callbackId. The helpers also start new log sessions
 * and pass on the app version and debug flag.
 */
package com.sankuai.xm.login.logrep;

import android.text.TextUtils;

import com.sankuai.xm.protobase.ProtoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LogRecordUtils {
    //用于记录异步回调类型的事件的开始时间
    private static HashMap<String, ArrayList<Long>> mAsyncEventList = new HashMap<String, ArrayList<Long>>();

    /**
     * 异步事件开始,记录开始时间
     * @param event     事件
     * @param callbackId     事件回调ID,一定和你发送请求或者其他异步操作中的id是同一个值
     */
    public static synchronized void asyncLogEventStart(String event, String callbackId) {
        // The key is plain concatenation, so ("ab","c") and ("a","bc") share one key, and a null
        // part becomes the text "null".
        String key = event + callbackId;
        if (TextUtils.isEmpty(key)) {
            return;
        }
        long time = System.currentTimeMillis();
        // Repeated starts with one key pile up in order, so overlapping calls are matched first
        // in, first out.
        if (!mAsyncEventList.containsKey(key)) {
            ArrayList<Long> list = new ArrayList<Long>();
            list.add(time);
            mAsyncEventList.put(key, list);
        } else {
            mAsyncEventList.get(key).add(time);
        }
    }

    /**
     * 异步事件结束,计算出耗时并记录事件
     * @param event     事件
     * @param callbackId     事件回调ID,一定和你发送请求或者其他异步操作中的id是同一个值
     */
    public static synchronized void asyncLogEventEnd(String event, String callbackId, Map<String, Object> otherInfo) {
        String key = event + callbackId;
        if (TextUtils.isEmpty(key)) {
            return;
        }
        long timeValue = -1;
        long timeEnd = System.currentTimeMillis();
        // An end with no recorded start logs nothing.
        if (mAsyncEventList.containsKey(key)) {
            ArrayList<Long> startTimeArr = mAsyncEventList.get(key);
            // Takes the earliest start: with starts at 1000 and 1500 and an end at 2000, time is
            // 1000, and the next end pairs with 1500.
            timeValue = timeEnd - startTimeArr.remove(0);
            if (otherInfo == null) {
                // A map passed by the caller is changed in place by adding "time".
                otherInfo = new HashMap<String, Object>();
            }
            otherInfo.put("time", timeValue);
            if (startTimeArr.isEmpty()) {
                // Dropping the empty list makes asyncLogEventExist return false once the last
                // start is used up.
                mAsyncEventList.remove(key);
            }
            // When the key contains "asu" and the time is over 30000 ms, nothing is logged, but
            // the start has still been used up.
            if (!key.contains("asu") || timeValue <= 30000) {
                logEvent(event, otherInfo);
            } else {
                ProtoLog.error("APP_START_UP, time may be error, app may be not in foreground");
            }
        }
    }

    //当异步事件不需要统计,或者关键词错了,想去掉开始事件,可以用这个,这个不会记日志
    public static synchronized void asyncLogEventCancel(String event, String callbackId) {
        String key = event + callbackId;
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (mAsyncEventList.containsKey(key)) {
            // Drops every pending start for the key, not only the oldest one.
            mAsyncEventList.remove(key);
        }
    }

    public static synchronized boolean asyncLogEventExist(String event, String callbackId) {
        String key = event + callbackId;
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return mAsyncEventList.containsKey(key);
    }

    public static void logEvent(String event) {
        LogReportService.getInstance().logEvent(event, null);
    }

    public static void logEvent(String event, String subKey, Object subVal) {
        Map<String, Object> map = new HashMap<>();
        // Wraps the single key/value pair in a new one-entry map.
        map.put(subKey, subVal);
        LogReportService.getInstance().logEvent(event, map);
    }

    public static void logEvent(String event, Map<String, Object> props) {
        LogReportService.getInstance().logEvent(event, props);
    }

    public static void startNewLogSession() {
        try {
            // The new id is set before the log file path changes, so if setNewCurrLogFilePath
            // throws, the id has already changed.
            LogReportService.setCurrentSessionId(UUID.randomUUID().toString());
            LogReportService.getInstance().setNewCurrLogFilePath();
        } catch (LogReportException e) {
            e.printStackTrace();
        }
    }

    public static String getCurrentLogSessionId() {
        return LogReportService.getCurrentSessionId();
    }

    public static void setDXAppVersion(String dxAppVersion) {
        LogReportService.setDXAppVersion(dxAppVersion);
    }

    public static void setDebug(boolean isDebug) {
        LogReportService.setIsDebug(isDebug);
    }
}
