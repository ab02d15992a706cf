/*
 * Plain data holder for one metric report: routing ids, a timestamp, named lists of float values,
 * string tags and an extra string.
 */
package com.dianping.monitor.metric;

import com.meituan.android.paladin.b;

import java.util.List;
import java.util.Map;

public class MetricData {

    static {
        b.a("7f4e0740ea57c16b6f33285ef6e2ff0b");
    }

    public String appId; //App的唯一标识。用于Metric数据分流到不同的业务监控系统

    public String unionId; //插件的唯一标识。用于Metric数据分流到不同的ES别名

    public long ts;

    public Map<String, List<Float>> customKvs;

    public Map<String, String> customTags;

    public String extra;
}
