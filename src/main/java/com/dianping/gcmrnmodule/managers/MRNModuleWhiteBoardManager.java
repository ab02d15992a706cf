package com.dianping.gcmrnmodule.managers;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

/**
 * The module pages' white board module: modules of one page share values through their host's white board (JS NativeModules.MRNModuleWhiteBoardManager), bound to the page's React context.
 */
@ReactModule(name = MRNModuleWhiteBoardManager.NAME)
public class MRNModuleWhiteBoardManager extends ReactContextBaseJavaModule {

    public static final String NAME = "MRNModuleWhiteBoardManager";

    public MRNModuleWhiteBoardManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
