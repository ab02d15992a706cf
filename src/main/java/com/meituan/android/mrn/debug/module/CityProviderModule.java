package com.meituan.android.mrn.debug.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The debug panel's native module "MRNCityProviderModule", registered by MRNDebugPanelPackage for the panel's JS.
 */
public class CityProviderModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "MRNCityProviderModule";

    public CityProviderModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
