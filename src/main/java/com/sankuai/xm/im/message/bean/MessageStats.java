/*
 * Collects named parameters under a tag for one message measurement and times it. start() records
 * a start time, and stop() adds the elapsed milliseconds as "time" once. The synchronized methods
 * guard the parameter map on this object's monitor.
 */
package com.sankuai.xm.im.message.bean;

import android.support.annotation.NonNull;

import java.util.HashMap;

/**
 * 消息相关统计
 */
public class MessageStats {
    private HashMap<String, Object> params;
    private String tag;
    private long startTime;
    private long endTime;

    static {
        com.meituan.android.paladin.b.a("dc5d8d15eacf0d2196018858a98f8d20");
    }

    public MessageStats(String tag) {
        this.params = new HashMap<>();
        this.tag = tag;
    }

    public synchronized MessageStats addParam(String key, Object value) {
        this.params.put(key, value);
        return this;
    }

    /**
     * Returns the live map, not a copy.
     */
    public synchronized HashMap<String, Object> getParams() {
        return params;
    }

    public synchronized void putMessageInfo(@NonNull IMMessage message) {
        params.put("msgtype", message.getMsgType());
        params.put("msgcategory", message.getCategory());
        params.put("retries", 0); // 默认重试次数为0
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        // endTime is never reset, so only the first stop records "time", even after clearParams.
        // For example, a start at 1000 and a stop at 1250 give a time of 250.
        if (endTime == 0) {
            endTime = System.currentTimeMillis();
            addParam("time", endTime - startTime);
        }
    }

    public synchronized void clearParams() {
        params.clear();
    }
}
