/*
 * Emits a named event with a payload to JavaScript through React's device event emitter, ignoring
 * bad input and any failure.
 */
package com.meituan.android.mrn.utils;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.meituan.android.paladin.b;

public class ReactUtil {

    static {
        b.a("e55675edde05c84cfec92b07892f5401");
    }

    /**
     * 发送事件
     */
    public static void sendEvent(ReactContext context, String eventName, Object params) {
        // A null context, or a null or empty event name, returns at once and emits nothing.
        if (null == context || TextUtils.isEmpty(eventName)) {
            return;
        }
        // Any Throwable from looking up the module or from emit is swallowed, so callers never see
        // a failure.
        try {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        } catch (Throwable t) {
            // ignore
        }
    }

}
