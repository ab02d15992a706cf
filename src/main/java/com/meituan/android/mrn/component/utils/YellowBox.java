/*
 * Shows a warning string in the React Native yellow warning box by calling the JavaScript RCTLog
 * module's logIfNoNativeHook with type "warn"; a null context makes add do nothing, and any
 * failure from the bridge call is printed rather than thrown.
 */
package com.meituan.android.mrn.component.utils;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactContext;
import com.meituan.android.paladin.PaladinResources;

/**
 * 调用ReactContext.getJSModule(RCTLog.class).logIfNoNativeHook("warn", warn);
 * 警告黄盒子，黄盒子显示的内容就是warn
 */
public class YellowBox {

    static {
        PaladinResources.register("f9e695a207a0f46e2103a3c625458766");
    }

    public static void add(ReactContext context, String warn) {
        if (context != null) {
            try {
                JavaScriptModule rctLog = context.getJSModule(RCTLog.class);
                ((RCTLog) rctLog).logIfNoNativeHook("warn", warn);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public interface RCTLog extends JavaScriptModule {
        void logIfNoNativeHook(String type, Object warn);
    }
}
