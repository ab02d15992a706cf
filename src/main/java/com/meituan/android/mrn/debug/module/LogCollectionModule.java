package com.meituan.android.mrn.debug.module;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.logCollector.LogCollectorConfigManager;
import com.meituan.android.mrn.logCollector.LogCollectorManager;
import com.meituan.android.mrn.utils.ConversionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The debug panel's native module "MRNLogCollectionModule", registered by MRNDebugPanelPackage for the panel's JS:
 * the log collectors it can run, and a collection started on the current screen and stopped into a zip
 * (LogCollectorManager).
 */
public class LogCollectionModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "MRNLogCollectionModule";

    public LogCollectionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /** The collector keys the panel may pick, each with the label it shows. */
    @ReactMethod
    public void getSupportConfigs(Promise promise) {
        WritableMap configs = Arguments.createMap();
        for (Map.Entry<String, String> entry : LogCollectorConfigManager.getHumanizedConfigInfo().entrySet()) {
            configs.putString(entry.getKey(), entry.getValue());
        }
        promise.resolve(configs);
    }

    /** Starts collecting on the current screen: configs maps each picked collector to its settings; null picks all. */
    @ReactMethod
    public void start(ReadableMap configs, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("NO_ACTIVITY", "no current activity");
            return;
        }
        Map<String, Map<String, Object>> collectorConfigs = null;
        if (configs != null) {
            collectorConfigs = new HashMap<>();
            for (Map.Entry<String, Object> entry : ConversionUtil.toMap(configs).entrySet()) {
                collectorConfigs.put(entry.getKey(), entry.getValue() instanceof Map ? (Map<String, Object>) entry.getValue() : null);
            }
        }
        LogCollectorManager.INSTANCE.start(activity, collectorConfigs);
        promise.resolve(LogCollectorManager.INSTANCE.isStarted());
    }

    /** Stops collecting; answers the path of the zip of the logs. */
    @ReactMethod
    public void stop(Promise promise) {
        LogCollectorManager.INSTANCE.stop();
        File zip = LogCollectorManager.INSTANCE.getZipFile();
        if (zip == null || !zip.exists()) {
            promise.reject("NO_LOG", "the logs were not zipped");
            return;
        }
        promise.resolve(zip.getAbsolutePath());
    }

    @ReactMethod
    public void isStarted(Promise promise) {
        promise.resolve(LogCollectorManager.INSTANCE.isStarted());
    }
}
