package com.meituan.crashreporter;

/**
 * What the app tells the crash reporter for each record: the report token, the device uuid, the
 * channel, the city id, the app name, the user, extra information (a JSON text), and whether
 * crashes are reported.
 */
public abstract class CrashReporterConfig {

    public abstract String getToken();

    public abstract String getUuid();

    public abstract String getChannel();

    public abstract long getCityId();

    public abstract String getAppName();

    public abstract String getUserId();

    public String getExtraInfo() {
        return "";
    }

    public boolean isReportEnabled() {
        return true;
    }
}
