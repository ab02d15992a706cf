/*
 * Gathers the app's package name and version name once per process, from the context
 * ContextProvider holds at the first call, so later calls get the same values; the SDK version is
 * a fixed constant.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The versions the location SDK's requests name: the host app's package and version, and the
 * SDK's own (short form).
 */
public class LocateSdkVersionProvider {

    private static final String SDK_VERSION = "1.2.0";

    private static volatile LocateSdkVersionProvider sInstance;

    private final String appPackageName;
    private final String appVersion;

    private LocateSdkVersionProvider(Context context) {
        // A missing context or a failed package lookup leaves these values empty instead of
        // throwing.
        String name = "";
        String version = "";
        if (context != null) {
            name = context.getPackageName();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(name, 0);
                version = info.versionName == null ? "" : info.versionName;
            } catch (Throwable e) {
                version = "";
            }
        }
        appPackageName = name;
        appVersion = version;
    }

    public static LocateSdkVersionProvider getInstance() {
        // Double-checked locking on the volatile field builds the instance only once; if
        // ContextProvider had no context at that first call, the empty values stay for the whole
        // process.
        if (sInstance == null) {
            synchronized (LocateSdkVersionProvider.class) {
                if (sInstance == null) {
                    sInstance = new LocateSdkVersionProvider(ContextProvider.getContext());
                }
            }
        }
        return sInstance;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getShortSdkVersion() {
        return SDK_VERSION;
    }
}
