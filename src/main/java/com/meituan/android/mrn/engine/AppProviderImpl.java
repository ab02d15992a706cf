/*
 * Supplies a lazily created, process-wide app provider whose every answer is an empty default:
 * false for each flag, 0 for each number, and null for each string except the build number, which
 * is an empty string.
 */
package com.meituan.android.mrn.engine;

import com.meituan.android.mrn.config.AbstractAppProvider;
import com.meituan.android.paladin.b;

public class AppProviderImpl extends AbstractAppProvider {

    private static volatile AppProviderImpl commonAppProvider;

    static {
        b.a("8d26e30edbd73d91b47589eabd64756a");
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the volatile field makes
     * the published object visible to later readers.
     */
    public static synchronized AppProviderImpl instance() {
        if (commonAppProvider == null) {
            commonAppProvider = new AppProviderImpl();
        }
        return commonAppProvider;
    }

    @Override
    public boolean isInternalApp() {
        return false;
    }

    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public String getPrefix() {
        return null;
    }

    @Override
    public String getVersionName() {
        return null;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public int getAppId() {
        return 0;
    }

    @Override
    public String getUUID() {
        return null;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public int getVersionCode() {
        return 0;
    }

    @Override
    public String getBuildNumber() {
        // Unlike the other string getters here it returns an empty string, not null, so callers
        // that concatenate or format it get no "null" text.
        return "";
    }

    @Override
    public String getNetworkStatus() {
        return null;
    }

    @Override
    public String getKnbWebUrl() {
        return null;
    }

    @Override
    public boolean useTag() {
        return false;
    }

    @Override
    public String getPerfAppToken() {
        return null;
    }

    @Override
    public String getPerfAppName() {
        return null;
    }

    @Override
    public String getPerfDebugAppToken() {
        return null;
    }

    @Override
    public String getPerfDebugAppName() {
        return null;
    }

    /**
     * When this provider is the active one, false makes the background worker's download and unzip
     * callbacks skip every BundleInstallSynergyController notification.
     */
    @Override
    public boolean isIncrementalUpdateEnabled() {
        return false;
    }
}
