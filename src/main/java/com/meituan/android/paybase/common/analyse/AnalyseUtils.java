package com.meituan.android.paybase.common.analyse;

import com.meituan.android.common.analyse.MtAnalyzer;

import java.util.HashMap;
import java.util.Map;

/** The pay base's page view reports: a page shown and left, by its name and properties. */
public final class AnalyseUtils {

    private AnalyseUtils() {
    }

    public static void onPageStart(String pageName, Map<String, Object> properties) {
        logPage("start", pageName, properties);
    }

    public static void onPageEnd(String pageName, Map<String, Object> properties) {
        logPage("end", pageName, properties);
    }

    /** An event of a page (what was done), with the values it is about. */
    public static void logEvent(String pageName, String action, String... values) {
        logBidEvent(null, pageName, action, values);
    }

    /** An event under its report id (bid). */
    public static void logBidEvent(String bid, String pageName, String action, String... values) {
        Map<String, Object> properties = new HashMap<String, Object>();
        if (bid != null) {
            properties.put("bid", bid);
        }
        properties.put("act", action);
        for (int i = 0; values != null && i < values.length; i++) {
            properties.put("val" + i, values[i]);
        }
        logPage("event", pageName, properties);
    }

    private static void logPage(String type, String pageName, Map<String, Object> properties) {
        Map<String, Object> values = new HashMap<String, Object>();
        if (properties != null) {
            values.putAll(properties);
        }
        values.put("type", type);
        values.put("name", pageName);
        MtAnalyzer.getInstance().logEvent("MPT", values);
    }
}
