package com.dianping.base.app;

import com.dianping.util.Log;
import com.meituan.android.aurora.AuroraBootstrap;

/**
 * The merchant application: after the base services are set up, it runs the app's startup tasks
 * (com.dianping.init.AppInitUnions).
 */
public class MerApplication extends MerBaseApplication {

    /**
     * The startup tasks, loaded by name as AppInitUnions itself loads its secondary set: the
     * tasks reach every module of the app, and a build that leaves some out still starts.
     */
    private static final String INIT_UNIONS = "com.dianping.init.AppInitUnions";

    public static MerApplication instance() {
        return (MerApplication) DPApplication.instance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AuroraBootstrap<?> bootstrap = createBootstrap();
        if (bootstrap != null) {
            runBootstrap(bootstrap);
        }
    }

    /**
     * The app's token and name on the crash report and metrics platforms, for debuggable builds
     * and for release builds.
     */
    public String getTokenDebug() {
        return "YOUR_METRICS_TOKEN_DEBUG";
    }

    public String getTokenRelease() {
        return "YOUR_METRICS_TOKEN_RELEASE";
    }

    public String getAppNameDebug() {
        return getPackageName() + "_debug";
    }

    public String getAppNameRelease() {
        return getPackageName();
    }

    private AuroraBootstrap<?> createBootstrap() {
        try {
            return (AuroraBootstrap<?>) Class.forName(INIT_UNIONS)
                    .getConstructor(MerApplication.class).newInstance(this);
        } catch (ClassNotFoundException e) {
            Log.w("application", "startup tasks not in this build: " + INIT_UNIONS);
        } catch (Exception e) {
            Log.e("application", "startup tasks failed to load", e);
        }
        return null;
    }
}
