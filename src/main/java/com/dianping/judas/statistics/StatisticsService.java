/*
 * Declares a statistics service that collects records as string maps, accepts raw text, and can be
 * forced to upload at once.
 */
package com.dianping.judas.statistics;

import java.util.Map;

/**
 * Judas统计服务
 */
public interface StatisticsService {

    public static final String ACTION_UPLOAD_SUCCESS = "com.dianping.action.STAT_UPLOAD_SUCCESS";

    /**
     * 新增一条统计记录
     */
    void record(Map<String, String> map);

    /**
     * 立即执行一次上传
     */
    void flush();

    /**
     * 推送一条字符串
     */
    void push(String text);
}
