package com.meituan.android.paybase.common.analyse;

import java.util.Map;

/** The properties every pay page's view report carries: the pay base's version. */
public final class PageAnalyseProperties {

    private static final String PAYBASE_VERSION = "2.4.6";

    private PageAnalyseProperties() {
    }

    public static void addProperties(Map<String, Object> properties) {
        if (properties != null) {
            properties.put("paybase_version", PAYBASE_VERSION);
        }
    }
}
