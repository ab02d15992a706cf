package com.dianping.monitor.impl;

import java.util.List;

/**
 * Builds one metric record from values and tags (and an extra text); flush reports it.
 */
public interface MetricBuilder {
    MetricBuilder addValues(String key, List<Float> value);

    MetricBuilder addTag(String key, String value);

    MetricBuilder setExtra(String extra);

    void flush();
}
