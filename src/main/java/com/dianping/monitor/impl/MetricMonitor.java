package com.dianping.monitor.impl;

import java.util.List;

/**
 * 数据接口: a metric built from values and tags (and an extra text), then sent; and the ready
 * calls for cpu, fps and memory of a page.
 */
public interface MetricMonitor {
    MetricMonitor addValues(String key, List<Float> values);

    MetricMonitor addTags(String key, String value);

    MetricMonitor addExtra(String extra);

    void send();

    void sendCpuUpload(String page, Float... values);

    void sendFpsUplaod(String page, Float... values);

    void sendMemUplaod(String page, Float... values);
}
