package com.dianping.gcmrnmodule.managers;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

/**
 * The module pages' page module (JS NativeModules.MRNModulesPageManager), bound to the page's React context.
 */
@ReactModule(name = MRNModulesPageManager.NAME)
public class MRNModulesPageManager extends ReactContextBaseJavaModule {

    public static final String NAME = "MRNModulesPageManager";

    public MRNModulesPageManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
