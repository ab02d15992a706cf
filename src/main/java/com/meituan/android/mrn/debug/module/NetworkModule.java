/*
 * Lets JavaScript download a URL to a file path on the device through NetworkUtils and get the
 * result back through a promise.
 */
package com.meituan.android.mrn.debug.module;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.meituan.android.mrn.utils.NetworkUtils;
import com.meituan.android.paladin.PaladinResources;

import java.io.File;

public class NetworkModule extends ReactContextBaseJavaModule {
    static {
        PaladinResources.register("8c05ce252404a6cbbe652d6cd5e3e189");
    }

    public static final String MODULE_NAME = "MRNNetworkModule";

    public NetworkModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * A null or empty url or dstPath rejects with FAIL before any network work starts.
     * downloadFileSync is called directly, so this method blocks until it returns, and only then
     * does the promise resolve true; a thrown exception rejects it.
     */
    @ReactMethod
    public void downloadFile(String url, String dstPath, Promise promise) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dstPath)) {
            promise.reject("FAIL", "empty argument");
            return;
        }
        try {
            NetworkUtils.downloadFileSync(url, new File(dstPath), true);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }
}
