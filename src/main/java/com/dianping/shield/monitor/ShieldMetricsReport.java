package com.dianping.shield.monitor;

import com.dianping.shield.env.ShieldEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one metrics report (values under their names, tags) and hands it, on send(), to the
 * metrics monitor the Shield environment holds; with none set, the report is dropped.
 */
public final class ShieldMetricsReport {

    private final Map<String, List<Float>> values = new LinkedHashMap<>();
    private final Map<String, String> tags = new LinkedHashMap<>();

    private ShieldMetricsReport() {
    }

    public static ShieldMetricsReport create() {
        return new ShieldMetricsReport();
    }

    /** Adds the values of one metric. */
    public ShieldMetricsReport putValues(String name, List<Float> metricValues) {
        values.put(name, metricValues);
        return this;
    }

    /** Adds one tag. */
    public ShieldMetricsReport putTag(String name, String value) {
        tags.put(name, value);
        return this;
    }

    /** Sends the report. */
    public void send() {
        ShieldMonitorInterface monitor = ShieldEnvironment.INSTANCE.getMonitorInterfaceImpl();
        if (monitor != null) {
            monitor.sendByMetricsData(new ShieldMetricsData(values, tags, null));
        }
    }
}
