/*
 * Sends a warning string to the JavaScript RCTLog module's logIfNoNativeHook with type "warn". A
 * null context is ignored, and any failure is printed rather than thrown.
 */
package com.meituan.android.mrn.utils;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactContext;
import com.meituan.android.paladin.b;

public class YellowBox {
    static {
        b.a("bbb004fe6e93e635847fdb505e7cc016");
    }

    public interface RCTLog extends JavaScriptModule {
        void logIfNoNativeHook(String type, Object o);
    }

    public static void add(ReactContext context, String warn) {
        if (context != null) {
            try {
                context.getJSModule(RCTLog.class).logIfNoNativeHook("warn", warn);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
