/*
 * Holds process-wide static state for the EH environment: the application context, the host's id
 * and secret provider, and an initialized flag. init stores the context and host config and sets
 * the flag. It then sets up Horn, the debug switch, logging, HornConfig2 and the JS bridge
 * handlers, and any exception from those steps is swallowed. Other code reads this state through
 * getContext, isInitialized and getCallback, and EhCoreWrapper checks isInitialized before
 * wrapping a page.
 */
package com.sankuai.ehcore;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.common.horn.Horn;
import com.sankuai.ehcore.bridge.knb.EnhanceOpenJsHandler;
import com.sankuai.ehcore.bridge.knb.EnhanceShowJsHandler;
import com.sankuai.ehcore.bridge.knb.EnhanceShowSkeletonJsHandler;
import com.sankuai.ehcore.bridge.knb.EnhanceTransCompleteJsHandler;
import com.sankuai.ehcore.bridge.knb.EnhanceTransJsHandler;
import com.sankuai.ehcore.debug.DebugFragment;
import com.sankuai.ehcore.debug.DebugSwitch;
import com.dianping.titans.js.JsEventDispatcher;
import com.sankuai.ehcore.horn.HornConfig2;
import com.sankuai.ehcore.tools.EhLogger;
import com.sankuai.ehcore.util.AppUtils;

public class EhCore {

    /**
     * Null until init runs; getContext returns whatever context was passed in, unchanged.
     */
    private static Context appContext;

    private static boolean initialized = false;

    private static HostConfig callback;

    private EhCore() {
        // noop
    }

    /**
     * init EH ENV
     */
    public static void init(@NonNull final Context context, @NonNull final HostConfig hostConfig) {
        try {
            appContext = context;
            callback = hostConfig;

            // The flag is set before the remaining setup, so an exception in any later step is
            // caught and isInitialized still returns true.
            initialized = true;

            Horn.init(context);
            DebugSwitch.getInstance().init(context);

            EhLogger.initBabel(context);

            // In debug or internal builds with the debug preference set, HornConfig2 is first
            // initialized with true, then initialized again with false by the unconditional call
            // below.
            if (AppUtils.isDebugOrInternal() && AppUtils.getSharedBoolean(context, DebugFragment.EH_HORN_DEBUG)) {
                HornConfig2.getInstance().init(context, true);
            }

            // init HornConfig2
            HornConfig2.getInstance().init(context, false);

            registerJsHandlers();

        } catch (Exception e) {
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Maps each bridge method name to its handler class, so a page call such as eh.show is
     * dispatched to EnhanceShowJsHandler.
     */
    private static void registerJsHandlers() {
        JsEventDispatcher.register("eh.show", EnhanceShowJsHandler.class);
        JsEventDispatcher.register("eh.open", EnhanceOpenJsHandler.class);
        JsEventDispatcher.register("eh.trans", EnhanceTransJsHandler.class);
        JsEventDispatcher.register("eh.transComplete", EnhanceTransCompleteJsHandler.class);

        // Unlike the four registrations above, the skeleton handler is registered with an extra
        // string argument between its name and its class.
        JsEventDispatcher.register(
                "eh.showSkeleton",
                "oGmdnqbVdmukXt7WKoRP23CDyswAVNBSOZ/oNYE/X8pBZPcZy1yrcr3LVRFWK1HJ0oTqruPTckJzHPREZ4NKYQ==",
                EnhanceShowSkeletonJsHandler.class);
    }

    /**
     * Supplies the app id and secret; the instance given to init is what getCallback returns, and
     * it is null before init.
     */
    public interface HostConfig {
        String getAppId();

        String getAppSecret();
    }

    public static HostConfig getCallback() {
        return callback;
    }
}
