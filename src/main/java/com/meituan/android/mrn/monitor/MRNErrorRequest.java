package com.meituan.android.mrn.monitor;

/**
 * One JS error report (MRNJSCallExceptionHandler): the bundle and page it came from, its category,
 * title and level, where and on what it happened, and the formatted stack with the environment.
 */
public class MRNErrorRequest {
    public String bundleName;
    public String pageName;
    public String bundleVersion;
    public String category;
    public String title;
    public String level;
    public String city;
    public String network;
    public String container;
    public String os;
    public String unionId;
    public String timestamp;
    public String content;
    public DynamicMetric dynamicMetric;

    public MRNErrorRequest(String bundleName, String pageName, String bundleVersion, String category, String title,
                           String level, String city, String network, String container, String os, String unionId,
                           String timestamp, String content) {
        this.bundleName = bundleName;
        this.pageName = pageName;
        this.bundleVersion = bundleVersion;
        this.category = category;
        this.title = title;
        this.level = level;
        this.city = city;
        this.network = network;
        this.container = container;
        this.os = os;
        this.unionId = unionId;
        this.timestamp = timestamp;
        this.content = content;
    }

    /** Where the error's top frame is (row, column) and the app it came from. */
    public static class DynamicMetric {
        public int rowNum;
        public int colNum;
        public String appKey;
    }
}
