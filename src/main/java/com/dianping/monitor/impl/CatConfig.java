package com.dianping.monitor.impl;

/**
 * The addresses of the CAT broker that monitor data goes to. A setting (the system property
 * "dppos.cat.host", e.g. "http://127.0.0.1:8080") points them at another host.
 */
public class CatConfig {

    private static final String DEFAULT_HOST = "https://catdot.merchant.example";

    private static String host() {
        String host = System.getProperty("dppos.cat.host");
        return host == null || host.length() == 0 ? DEFAULT_HOST : host;
    }

    public static String getMetrixUrl() {
        return host() + "/broker-service/metrictag";
    }

    public static String getMetrixMrnUrl() {
        return host() + "/broker-service/metrictag/mrn";
    }

    public static String getMetricReportUrl() {
        return host() + "/broker-service/api/metric";
    }

    public static String getReportUrl() {
        return host() + "/broker-service/api/metric/v2";
    }

    public static String getDnsReportUrl() {
        return host() + "/broker-service/api/dns";
    }
}
