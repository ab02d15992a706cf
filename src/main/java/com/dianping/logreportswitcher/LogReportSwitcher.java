package com.dianping.logreportswitcher;

import org.json.JSONObject;

/**
 * The remote switches of the log reports (crash, anr, logan, metric ...) and their sampling
 * settings. A switch reads from the switch config ({"crash": true, "metric": {"3": false}, ...}:
 * on or off for all apps, or per app id); a type the config does not name is on unless the caller
 * gives another default. With no config received, every report keeps its default.
 */
public class LogReportSwitcher {

    private static final LogReportSwitcher INSTANCE = new LogReportSwitcher();

    private JSONObject config = new JSONObject();

    public static LogReportSwitcher instance() {
        return INSTANCE;
    }

    public static LogReportSwitcher getInstance() {
        return INSTANCE;
    }

    public boolean isLogReport(String type) {
        return isLogReport(type, true);
    }

    public boolean isLogReport(String type, boolean defaultValue) {
        Object value = config.opt(type);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /** The switch of the type for one app: its own entry, else the type's switch for all apps. */
    public boolean isLogReport(String type, String appId) {
        Object value = config.opt(type);
        if (value instanceof JSONObject && appId != null) {
            Object forApp = ((JSONObject) value).opt(appId);
            return forApp instanceof Boolean ? (Boolean) forApp : true;
        }
        return isLogReport(type);
    }

    public boolean isLogReport(String type, int appId) {
        return isLogReport(type, String.valueOf(appId));
    }

    public boolean isEnabled(String type) {
        return isLogReport(type);
    }

    public boolean isEnabled(String type, boolean defaultValue) {
        return isLogReport(type, defaultValue);
    }

    /** The Logan settings, as JSON text, or null. */
    public String getLoganConfig() {
        return config.optString("loganConfig", null);
    }

    /** The metric sampling rates, as JSON text, or null. */
    public String getMetricSampleRate() {
        return config.optString("metricSampleRate", null);
    }

    public String getSampleRateJson() {
        return getMetricSampleRate();
    }
}
