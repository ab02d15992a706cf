/*
 * Supplies the app's identity and settings to the MRN runtime through IAppProvider. Channel,
 * device ID, version name and code, build number and UUID are read from Environment on each call.
 * The app ID, names, URL scheme and flags are fixed in code. MRNInit hands the single instance
 * from instance() to the launcher.
 */
package com.dianping.jla.shield.mrn;

import com.dianping.app.Environment;
import com.meituan.android.mrn.config.IAppProvider;

public class MerAppProvider implements IAppProvider {
    private static final int DP_M_APP_ID = 3;
    private static volatile MerAppProvider dpAppProvider;

    /**
     * Synchronized lazy creation means concurrent first calls still build only one object, and
     * every later call returns that same cached instance.
     */
    public static synchronized MerAppProvider instance() {
        if (dpAppProvider == null) {
            dpAppProvider = new MerAppProvider();
        }
        return dpAppProvider;
    }

    @Override
    public String getChannel() {
        return Environment.source();
    }

    @Override
    public String getDeviceId() {
        return Environment.imei();
    }


    @Override
    public String getVersionName() {
        return Environment.versionName();
    }

    @Override
    public int getVersionCode() {
        return Environment.versionCode();
    }

    @Override
    public String getBuildNumber() {
        return Environment.buildNumber();
    }

    @Override
    public String getUUID() {
        return Environment.uuid();
    }

    @Override
    public int getAppId() {
        return DP_M_APP_ID;
    }

    @Override
    public String getAppName() {
        return "dpmerchant_android";
    }

    @Override
    public String getKnbWebUrl() {
        return "dpmer://web?url=";
    }

    @Override
    public String getMRNVersion() {
        return "1.17.15.5";
    }

    /**
     * Returns null, so callers get no network status from this provider.
     */
    @Override
    public String getNetworkStatus() {
        return null;
    }

    /**
     * The perf app name is the app name with a leading underscore, and the debug name adds a
     * _debug suffix.
     */
    @Override
    public String getPerfAppName() {
        return "_dpmerchant_android";
    }

    @Override
    public String getPerfAppToken() {
        return "YOUR_PERF_APP_TOKEN";
    }

    @Override
    public String getPerfDebugAppName() {
        return "dpmerchant_android_debug";
    }

    @Override
    public String getPerfDebugAppToken() {
        return "YOUR_PERF_DEBUG_APP_TOKEN";
    }

    @Override
    public String getPrefix() {
        return "dpmer://";
    }

    @Override
    public boolean isInternalApp() {
        return false;
    }

    @Override
    public boolean useTag() {
        return true;
    }

}
