/*
 * Gives JavaScript the constants and calls used to check for bundle updates. The constants are a
 * storage key, the list of update environments and a fixed map of server base addresses per
 * environment. The calls start a full update check and read the check-update address in use for
 * this context.
 */
package com.meituan.android.mrn.debug.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;
import com.meituan.android.mrn.update.MRNUpdater;
import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class MRNUpdaterModule extends ReactContextBaseJavaModule {
    static {
        PaladinResources.register("7f41c12f728901905f6cfb0e867e5a7a");
    }

    public static final String MODULE_NAME = "MRNUpdaterModule";

    public MRNUpdaterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Each key here becomes a constant on the JS module object. The environment array is converted
     * with Arguments.makeNativeArray, and the server map comes from getUpdateServers.
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        HashMap<String, Object> constants = new HashMap<>();
        constants.put("STORAGE_KEY_CHECK_UPDATE_ENVIRONMENT", "mrn-mrn_check_update_environment");
        constants.put("UPDATE_ENVIRONMENTS", Arguments.makeNativeArray(MRNBundleEnvironment.getCheckUpdateEnvArray()));
        constants.put("UPDATE_SERVERS", getUpdateServers());
        return constants;
    }

    /**
     * Maps the environment names product, test and staging to server base addresses. These are
     * literal values here and are not read from MRNBundleEnvironment.
     */
    private WritableMap getUpdateServers() {
        WritableMap servers = Arguments.createMap();
        servers.putString("product", "https://updates.example/");
        servers.putString("test", "http://updates-test.example/");
        servers.putString("staging", "http://updates-staging.example/");
        return servers;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Resolves true once checkUpdateAll returns. Any exception is replaced by a fixed code and
     * message, so the original cause never reaches JavaScript and is not printed.
     */
    @ReactMethod
    public void checkUpdateAll(Promise promise) {
        try {
            MRNUpdater.getShareInstance().checkUpdateAll();
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("CHECKOUT_UPDATE_ERROR", "更新失败");
        }
    }

    /**
     * Reads the address from MRNBundleEnvironment using this module's application context.
     * Throwable is caught, so errors reject the promise as well as exceptions.
     */
    @ReactMethod
    public void getCheckUpdateHost(Promise promise) {
        try {
            String host = MRNBundleEnvironment.getCurrentCheckUpdateUrl(getReactApplicationContext());
            promise.resolve(host);
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }
}
