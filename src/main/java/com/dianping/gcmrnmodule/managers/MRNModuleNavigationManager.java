/*
 * Registers a native module that JS reaches as MRNModuleNavigationManager. It is tied to the React
 * application context passed to its constructor and declares no JS-callable methods of its own.
 */
package com.dianping.gcmrnmodule.managers;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

/**
 * The module pages' navigation module (JS NativeModules.MRNModuleNavigationManager), bound to the page's React context.
 */
@ReactModule(name = MRNModuleNavigationManager.NAME)
public class MRNModuleNavigationManager extends ReactContextBaseJavaModule {

    public static final String NAME = "MRNModuleNavigationManager";

    public MRNModuleNavigationManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
