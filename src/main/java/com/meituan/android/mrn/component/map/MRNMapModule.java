package com.meituan.android.mrn.component.map;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The RN map component's native module, "MRNMapModule"; it carries the business hooks (map
 * styles, location sources, cache folder) the map views use.
 */
public class MRNMapModule extends ReactContextBaseJavaModule {
    private final MRNMapExtraProvider mapExtraProvider;

    public MRNMapModule(ReactApplicationContext reactContext, MRNMapExtraProvider mapExtraProvider) {
        super(reactContext);
        this.mapExtraProvider = mapExtraProvider;
    }

    @Override
    public String getName() {
        return "MRNMapModule";
    }

    public MRNMapExtraProvider getMapExtraProvider() {
        return mapExtraProvider;
    }
}
