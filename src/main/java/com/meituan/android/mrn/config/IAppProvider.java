package com.meituan.android.mrn.config;

/**
 * What the host app tells MRN about itself: identity, build, channel and URL prefixes.
 */
public interface IAppProvider {

    String getPerfAppToken();

    String getPerfAppName();

    String getPerfDebugAppToken();

    String getPerfDebugAppName();

    boolean useTag();

    String getAppName();

    int getAppId();

    String getChannel();

    String getDeviceId();

    String getVersionName();

    int getVersionCode();

    String getBuildNumber();

    String getMRNVersion();

    String getPrefix();

    String getUUID();

    String getNetworkStatus();

    String getKnbWebUrl();

    boolean isInternalApp();

    default boolean isIncrementalUpdateEnabled() {
        return false;
    }

    /** Whether the metrics indicator of this type is reported; all are unless the app says no. */
    default boolean needReportIndicator(String indicator) {
        return true;
    }
}
