package com.dianping.gcmrnmodule.managers;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

/**
 * The module pages' refresh module (JS NativeModules.MRNModuleRefreshManager), bound to the page's React context.
 */
@ReactModule(name = MRNModuleRefreshManager.NAME)
public class MRNModuleRefreshManager extends ReactContextBaseJavaModule {

    public static final String NAME = "MRNModuleRefreshManager";

    public MRNModuleRefreshManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
