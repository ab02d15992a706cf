/*
 * Stores the app ID, app version, device ID and Android Context handed in through setters and
 * returns them unchanged from the matching getters, three of which answer the AppHost interface.
 * No value is checked or defaulted, so each getter returns null until its setter has been called.
 */
package com.sankuai.meituan.android.knb.base;

import android.content.Context;

import com.meituan.android.paladin.b;
import com.sankuai.titans.AppHost;

public class AppHostProvider implements AppHost {
    private String appID;
    private String appVersion;
    private String deviceID;
    private Context context;

    static {
        b.a("858a934c5463f2496ec66ce8a2d4b84e");
    }

    public void setAppID(final String appID) {
        this.appID = appID;
    }

    public void setAppVersion(final String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceID(final String deviceID) {
        this.deviceID = deviceID;
    }

    public void setContext(final Context context) {
        this.context = context;
    }

    @Override
    public String getAppID() {
        return this.appID;
    }

    @Override
    public String getAppVersion() {
        return this.appVersion;
    }

    @Override
    public String getDeviceID() {
        return this.deviceID;
    }

    public Context getContext() {
        return context;
    }
}
