package com.sankuai.meituan.android.knb;

import android.content.Context;

import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.js.TitansHandlerHolder;
import com.dianping.titansadapter.TitansHandler;
import com.sankuai.meituan.android.knb.impl.KNBServiceImpl;
import com.sankuai.meituan.android.knb.preload.PreloadManager;

/**
 * Starts the web container once per process: its runtime's context, its debug switch, the app's handler for the calls
 * pages make, the container's built-in bridge methods and the app's environment (who is signed
 * in, where, which channel) that pages read. The app uses the default services and the one bridge
 * protocol and callback form the container knows, so those arguments change nothing here.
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

    private static volatile Environment environment;

    public static void init(Context context, KNBServiceImpl service, DebugSwitch debugSwitch, TitansHandler handler,
                            String protocol, int callbackType, Environment environment) {
        KNBInitializer.environment = environment;
        KNBDebugHelper.init(context.getApplicationContext() == null ? context : context.getApplicationContext(), debugSwitch);
        KNBRuntime.getRuntime().setContext(context);
        TitansHandlerHolder.setTitansHandler(handler);
        JsEventDispatcher.init();
        PreloadManager.getInstance().init(context);
    }

    public static Environment getEnvironment() {
        return environment;
    }

}
