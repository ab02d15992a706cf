/*
 * Gives JavaScript the absolute paths of the directories where MRNStorageManager keeps downloaded
 * bundles and unpacked bundles. Each path comes through a promise that rejects if the lookup
 * throws.
 */
package com.meituan.android.mrn.debug.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.meituan.android.mrn.engine.MRNStorageManager;
import com.meituan.android.paladin.PaladinResources;

public class MRNStorageManagerModule extends ReactContextBaseJavaModule {
    static {
        PaladinResources.register("5e421439f0aaf6dd467ebaaa3730598e");
    }

    public final static String MODULE_NAME = "MRNStorageManagerModule";

    public MRNStorageManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Resolves the download directory as an absolute path string. A null directory from the
     * manager causes a NullPointerException, which rejects the promise.
     */
    @ReactMethod
    public void getBundleDownloadDir(Promise promise) {
        try {
            promise.resolve(MRNStorageManager.sharedInstance().getBundleDownloadDir().getAbsolutePath());
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as getBundleDownloadDir, but for the directory that holds unzipped
     * bundles.
     */
    @ReactMethod
    public void getBundleUnZipDir(Promise promise) {
        try {
            promise.resolve(MRNStorageManager.sharedInstance().getBundleUnZipDir().getAbsolutePath());
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }
}
