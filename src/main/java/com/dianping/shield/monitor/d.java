package com.dianping.shield.monitor;

import com.dianping.shield.env.ShieldEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one metrics report (values under their names, tags) and hands it, on e(), to the
 * metrics monitor the Shield environment holds; with none set, the report is dropped.
 */
public final class d {

    private final Map<String, List<Float>> values = new LinkedHashMap<>();
    private final Map<String, String> tags = new LinkedHashMap<>();

    private d() {
    }

    public static d j() {
        return new d();
    }

    /** Adds the values of one metric. */
    public d a(String name, List<Float> metricValues) {
        values.put(name, metricValues);
        return this;
    }

    /** Adds the values of one metric. */
    public d b(String name, List<Float> metricValues) {
        return a(name, metricValues);
    }

    /** Adds one tag. */
    public d a(String name, String value) {
        tags.put(name, value);
        return this;
    }

    /** Sends the report. */
    public void e() {
        ShieldMonitorInterface monitor = ShieldEnvironment.INSTANCE.getMonitorInterfaceImpl();
        if (monitor != null) {
            monitor.sendByMetricsData(new ShieldMetricsData(values, tags, null));
        }
    }
}
