package com.sankuai.titans;

/**
 * The host app a web page runs in: its app id, version and device id.
 */
public interface AppHost {
    String getAppID();

    String getAppVersion();

    String getDeviceID();
}
