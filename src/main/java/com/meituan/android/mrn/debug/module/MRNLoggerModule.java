/*
 * Gives JavaScript a single call that collects device log output for the ReactNativeJNI tag at
 * error level through LogUtils and returns it as a string.
 */
package com.meituan.android.mrn.debug.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.meituan.android.mrn.utils.LogUtils;
import com.meituan.android.paladin.PaladinResources;

public class MRNLoggerModule extends ReactContextBaseJavaModule {
    static {
        PaladinResources.register("8d493f296efa0d9e79b39f4f36ca003e");
    }

    public static final String MODULE_NAME = "MRNLoggerModule";

    public MRNLoggerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * The promise resolves inside the listener callback, which may run after this method returns.
     * Only a synchronous exception from reportLog reaches the catch, and if the callback never
     * fires the promise stays pending.
     */
    @ReactMethod
    public void getJNIErrorLog(final Promise promise) {
        try {
            LogUtils.getInstance().reportLog("ReactNativeJNI", "E", new LogUtils.OnLogCatListener() {
                @Override
                public void logContent(String s) {
                    promise.resolve(s);
                }
            });
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }
}
