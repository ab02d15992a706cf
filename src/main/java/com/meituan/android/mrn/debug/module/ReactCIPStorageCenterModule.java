/*
 * React Native bridge module offering the same getString and setString calls as
 * MRNCIPStorageCenterModule under a separate name, delegating to c and delivering results through
 * a Promise.
 */
package com.meituan.android.mrn.debug.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.common.c;
import com.meituan.android.paladin.b;

@Deprecated
public class ReactCIPStorageCenterModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "ReactCIPStorageCenterModule";

    static {
        b.a("7461bdb17de5884c9d67038fd9b4623b");
    }

    public ReactCIPStorageCenterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Name under which the module is registered; script code addresses it by this string.
     */
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Resolves with the value c.b returns for the key and default; any thrown exception rejects
     * the promise instead.
     */
    @ReactMethod
    public void getString(String key, String defaultVal, Promise promise) {
        try {
            promise.resolve(c.b(getReactApplicationContext(), key, defaultVal));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Writes through c.a and then resolves true; if the write throws, the promise is rejected and
     * nothing is resolved.
     */
    @ReactMethod
    public void setString(String key, String val, Promise promise) {
        try {
            c.a(getReactApplicationContext(), key, val);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }
}
