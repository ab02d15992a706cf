package com.sankuai.meituan.android.knb;

import android.content.Context;

import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.js.TitansHandlerHolder;
import com.dianping.titansadapter.TitansHandler;
import com.sankuai.meituan.android.knb.impl.KNBServiceImpl;

/**
 * Starts the web container once per process: its debug switch, the app's handler for the calls
 * pages make, the bridge protocol and the app's environment (who is signed in, where, which
 * channel) that pages read.
 */
public class KNBInitializer {
    /** Whether the container runs in debug mode (extra logs, the debug menu). */
    public interface DebugSwitch {
        boolean isDebug();
    }

    /** The app facts that pages read through the container. */
    public interface Environment {
        String getAppKey();

        String getScheme();

        String getToken();

        String getCityId();

        String getLatitude();

        String getLongitude();

        String getUserId();

        String getUnionId();

        String getChannel();
    }

    private static volatile Context context;
    private static volatile Environment environment;
    private static volatile KNBServiceImpl service;
    private static volatile String protocol;
    private static volatile int callbackType;

    public static void init(Context context, KNBServiceImpl service, DebugSwitch debugSwitch, TitansHandler handler,
                            String protocol, int callbackType, Environment environment) {
        KNBInitializer.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        KNBInitializer.service = service;
        KNBInitializer.protocol = protocol;
        KNBInitializer.callbackType = callbackType;
        KNBInitializer.environment = environment;
        KNBDebugHelper.init(KNBInitializer.context, debugSwitch);
        TitansHandlerHolder.setTitansHandler(handler);
        JsEventDispatcher.init();
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static Context getContext() {
        return context;
    }

    public static Environment getEnvironment() {
        return environment;
    }

    public static KNBServiceImpl getService() {
        return service;
    }

    /** The scheme prefix pages' bridge calls use ("dp"). */
    public static String getProtocol() {
        return protocol;
    }

    public static int getCallbackType() {
        return callbackType;
    }
}
