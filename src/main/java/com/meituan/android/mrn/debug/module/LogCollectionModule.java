package com.meituan.android.mrn.debug.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The debug panel's native module "MRNLogCollectionModule", registered by MRNDebugPanelPackage for the panel's JS.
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
}
