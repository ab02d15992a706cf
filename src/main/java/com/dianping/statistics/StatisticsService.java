package com.dianping.statistics;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * 统计服务: page views, events and raw records, kept on the device and uploaded in batches.
 */
public interface StatisticsService {

    void pageView(String pageUrl, List<NameValuePair> extras);

    void event(String category, String action, String label, int value, List<NameValuePair> extras);

    void record(List<NameValuePair> extras);

    /** Uploads what is kept now. */
    void flush();
}
