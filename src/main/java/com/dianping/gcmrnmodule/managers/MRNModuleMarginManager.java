package com.dianping.gcmrnmodule.managers;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

/**
 * The module pages' margin module (JS NativeModules.MRNModuleMarginManager); it is bound to no
 * React context, as MRNModulePackage makes it.
 */
@ReactModule(name = MRNModuleMarginManager.NAME)
public class MRNModuleMarginManager extends BaseJavaModule {

    public static final String NAME = "MRNModuleMarginManager";

    @Override
    public String getName() {
        return NAME;
    }
}
