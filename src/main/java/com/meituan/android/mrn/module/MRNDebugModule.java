package com.meituan.android.mrn.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The MRN debug module the main and module debug packages register for a page, under its JS name
 * MRNDebug.
 */
public class MRNDebugModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "MRNDebug";

    public MRNDebugModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
