/*
 * React Native bridge module that lets script code read and write string values in
 * MRNCIPStorageCenter, scoped to the application context, with results reported through a Promise.
 */
package com.meituan.android.mrn.debug.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.paladin.b;

@Deprecated
public class MRNCIPStorageCenterModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "MRNCIPStorageCenterModule";

    static {
        b.a("c413adea39af67bdf766ff829e4eab8b");
    }

    public MRNCIPStorageCenterModule(ReactApplicationContext reactContext) {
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
     * Resolves with whatever MRNCIPStorageCenter.getString returns for the key and default. Any
     * exception rejects the promise instead and is printed.
     */
    @ReactMethod
    public void getString(String key, String defaultVal, Promise promise) {
        try {
            promise.resolve(MRNCIPStorageCenter.getString(getReactApplicationContext(), key,
                defaultVal));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Resolves with true once the write call returns without throwing; a thrown exception rejects
     * the promise instead.
     */
    @ReactMethod
    public void setString(String key, String val, Promise promise) {
        try {
            MRNCIPStorageCenter.setString(getReactApplicationContext(), key, val);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }
}
