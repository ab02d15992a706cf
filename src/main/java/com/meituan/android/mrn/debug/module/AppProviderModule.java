/*
 * Exposes app and device information from the process-wide AppProvider to JavaScript through the
 * React Native bridge, with one promise-based method per value plus a bundled variant. Each bridge
 * method looks up AppProvider.instance() at call time rather than caching it, so it reads
 * whichever provider is installed when JavaScript calls. A getter that throws, or a failed lookup,
 * rejects the promise instead of crashing the bridge thread. getAppInfo reads every provider value
 * into one map and adds fixed platform and React Native version strings. getPlatform is the only
 * method that never touches the provider.
 */
package com.meituan.android.mrn.debug.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.paladin.PaladinResources;

/**
 * Native module with no state of its own; every value comes from the shared provider or from
 * literals.
 */
public class AppProviderModule extends ReactContextBaseJavaModule {

    /**
     * getName returns this string, so JavaScript must look the module up under exactly this name;
     * renaming it breaks every JS caller.
     */
    public static final String MODULE_NAME = "MRNAppProviderModule";

    static {
        // Runs once when the class is loaded, registering this class's resource identifier with
        // PaladinResources before any instance exists.
        PaladinResources.register("13d296592b9239b2c3885de10297fb2e");
    }

    public AppProviderModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void getAppName(Promise promise) {
        // Every single-value getter below follows this shape: fetch the provider, resolve with its
        // value, and turn any Throwable into a rejection.
        try {
            // Fetched on each call, so a provider swapped in after module creation is still picked
            // up.
            IAppProvider appProvider = AppProvider.instance();
            promise.resolve(appProvider.getAppName());
        } catch (Throwable e) {
            // Catching Throwable rather than Exception also turns Errors raised by the provider
            // into a rejected promise.
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getAppId(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            // Resolves with whatever type getAppId returns; getAppInfo stores the same value with
            // putInt, so JavaScript receives a number.
            promise.resolve(appProvider.getAppId());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getPerfAppToken(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            promise.resolve(appProvider.getPerfAppToken());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getPerfAppName(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            promise.resolve(appProvider.getPerfAppName());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getPerfDebugAppToken(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            promise.resolve(appProvider.getPerfDebugAppToken());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getPerfDebugAppName(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            promise.resolve(appProvider.getPerfDebugAppName());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getChannel(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            promise.resolve(appProvider.getChannel());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getDeviceId(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            promise.resolve(appProvider.getDeviceId());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getVersionName(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            promise.resolve(appProvider.getVersionName());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getVersionCode(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            promise.resolve(appProvider.getVersionCode());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getBuildNumber(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            promise.resolve(appProvider.getBuildNumber());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getMRNVersion(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            promise.resolve(appProvider.getMRNVersion());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getPrefix(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            promise.resolve(appProvider.getPrefix());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getUUID(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            promise.resolve(appProvider.getUUID());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void getNetworkStatus(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            promise.resolve(appProvider.getNetworkStatus());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getKnbWebUrl(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            promise.resolve(appProvider.getKnbWebUrl());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void isInternalApp(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            // Resolves with the provider's flag; getAppInfo stores the same value as a boolean
            // under "isInternalApp".
            promise.resolve(appProvider.isInternalApp());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void useTag(Promise promise) {
        try {
            IAppProvider appProvider = AppProvider.instance();
            promise.resolve(appProvider.useTag());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getPlatform(Promise promise) {
        // A constant, so it works even when no provider is configured; getAppInfo repeats the same
        // literal under "platform".
        promise.resolve("Android");
    }

    @ReactMethod
    public void getAppInfo(Promise promise) {

        try {
            // The map is only handed to JavaScript after every put succeeds, so a caller never
            // sees a partly filled result.
            WritableMap result = Arguments.createMap();

            // A single provider reference serves all reads, so every field comes from the same
            // provider object.
            IAppProvider appProvider = AppProvider.instance();

            result.putString("appName", appProvider.getAppName());
            result.putInt("appId", appProvider.getAppId());
            result.putString("perfAppName", appProvider.getPerfAppName());
            result.putString("perfAppToken", appProvider.getPerfAppToken());
            result.putString("perfDebugAppName", appProvider.getPerfDebugAppName());
            result.putString("perfDebugAppToken", appProvider.getPerfDebugAppToken());
            result.putString("channel", appProvider.getChannel());
            result.putString("deviceId", appProvider.getDeviceId());
            result.putString("versionName", appProvider.getVersionName());
            result.putInt("versionCode", appProvider.getVersionCode());
            result.putString("buildNumber", appProvider.getBuildNumber());
            result.putString("mrnVersion", appProvider.getMRNVersion());
            result.putString("prefix", appProvider.getPrefix());
            result.putString("uuid", appProvider.getUUID());
            result.putString("networkStatus", appProvider.getNetworkStatus());
            result.putString("knbWebUrl", appProvider.getKnbWebUrl());
            // Fixed values
            result.putString("platform", "Android");
            // A literal rather than a value read at runtime, so it changes only when this line is
            // edited.
            result.putString("rnVersion", "0.60.5");
            result.putBoolean("isInternalApp", appProvider.isInternalApp());
            result.putBoolean("useTag", appProvider.useTag());
            // Reached only if no getter threw; an exception partway through discards the map and
            // goes to the catch below.
            promise.resolve(result);
        } catch (Throwable e) {
            promise.reject(e);
            promise.reject(e);
            e.printStackTrace();
        }
    }
}
