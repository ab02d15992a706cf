/*
 * Plain data holder for one metric event; MetricDataSendHelper groups records by name and module,
 * and MetricFormatter writes the other fields.
 */
package com.dianping.monitor.metric;

import java.util.List;
import java.util.Map;

public class MetricRecord {
    public String name;
    public String module;
    public Map<String,List<Float>> values;
    public Map<String,String> tags;
    public long value;
    public String pageUrl;

    static {
        com.meituan.android.paladin.b.a("7f4e0740ea57c16b6f33285ef6e2ff0b");
    }
}
