/*
 * Reports counters for an ad module to a metrics builder. The constructor picks a module name from
 * the ad key. It then tags the builder with that name, the platform, a dev or prod environment and
 * the app version. Each report method adds a single value of 1.0 under its metric and flushes at
 * once.
 */
package com.soldedor.ad.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dianping.monitor.impl.MetricBuilderImpl;

import java.util.Collections;

public class ModuleMonitor {
    private String moduleName;

    private MetricBuilderImpl monitor;

    public ModuleMonitor(Context context, String adKey) {
        // Only four ad keys map to a name; any other key leaves moduleName null, and null is still
        // passed as the tag value. A null adKey throws here.
        if (adKey.equals("50004") || adKey.equals("50005")) {
            moduleName = "MTAdShopModule";
        } else if (adKey.equals("50003") || adKey.equals("50023")) {
            moduleName = "MTAdDealModule";
        }
        monitor = new MetricBuilderImpl(10, context);
        monitor.addTag("moduleName", moduleName);
        monitor.addTag("platform", "android");
        monitor.addTag("env", isDebuggable(context) ? "dev" : "prod");
        monitor.addTag("appVersion", getAppVersion(context));
    }

    public void reportFatalException() {
        if (monitor != null) {
            monitor.addValues("ADModuleFatalException", Collections.singletonList(1.0f));
            monitor.flush();
        }
    }

    public void reportRenderTime() {
        if (monitor != null) {
            monitor.addValues("ADCellRenderTimeCount", Collections.singletonList(1.0f));
            monitor.flush();
        }
    }

    /**
     * Returns an empty string for a null context or when the package lookup throws.
     */
    private String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384).versionName;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Reads the debuggable flag from the application info; any exception, including one from a
     * null context, yields false, which tags the env as prod.
     */
    private boolean isDebuggable(Context context) {
        try {
            return (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

}
