/*
 * Exposes exception reporting to JavaScript as the ExceptionsManager bridge module: the
 * three-argument report calls forward to the parent's four-argument versions with null last, and
 * every other method delegates to the parent unchanged.
 */
package com.meituan.android.mrn.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.paladin.PaladinResources;

@ReactModule(name="ExceptionsManager")
public class MRNExceptionsManagerModuleDeprecated extends MRNExceptionsManagerModule {
    static {
        PaladinResources.register("62feb32aa65eb6206fc41c666e640583");
    }

    private static final String NAME = "ExceptionsManager";

    public MRNExceptionsManagerModuleDeprecated(ReactApplicationContext reactContext, MRNInstance mrnInstance, DevSupportManager devSupportCallback) {
        super(reactContext, mrnInstance, devSupportCallback);
    }

    @ReactMethod
    public void reportFatalException(String title, ReadableArray details, int exceptionId) {
        // The null fills the parent's fourth parameter, which this three-argument bridge signature
        // never receives from JavaScript.
        super.reportFatalException(title, details, exceptionId, null);
    }

    @ReactMethod
    public void reportSoftException(String title, ReadableArray details, int exceptionId) {
        super.reportSoftException(title, details, exceptionId, null);
    }

    @Override
    @ReactMethod
    public void updateExceptionMessage(final String title, final ReadableArray details, final int exceptionId) {
        super.updateExceptionMessage(title, details, exceptionId);
    }

    /**
     * 销毁redbox页面
     */
    @Override
    @ReactMethod
    public void dismissRedbox() {
        super.dismissRedbox();
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
    }

    @Override
    public boolean canOverrideExistingModule() {
        // Returning true lets this module replace another one already registered under the same
        // ExceptionsManager name rather than failing on the clash.
        return true;
    }

    @Override
    public String getName() {
        // This matches the annotation's name, so the bridge and the module registry use one key.
        return NAME;
    }
}
