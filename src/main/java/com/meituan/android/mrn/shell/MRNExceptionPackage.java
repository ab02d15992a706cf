/*
 * Supplies React Native with the exception-reporting native modules for one MRN instance.
 * createNativeModules reads the dev support manager from the instance's ReactInstanceManager and
 * builds both exceptions-manager modules around it. It then attaches the instance's JS-call
 * exception handler to each module. No view managers are contributed.
 */
package com.meituan.android.mrn.shell;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.module.MRNExceptionsManagerModule;
import com.meituan.android.mrn.module.MRNExceptionsManagerModuleDeprecated;
import com.meituan.android.paladin.b;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MRNExceptionPackage implements ReactPackage {
    /**
     * Stays null unless createNativeModules finds an instance with a ReactInstanceManager, and is
     * then overwritten on every call, so each module set gets the latest manager.
     */
    private DevSupportManager devSupportManager = null;
    private final MRNInstance mrnInstance;

    static {
        b.a("2ff244e78b3053a6ca4b92d31c5ecdd3");
    }

    public MRNExceptionPackage(MRNInstance instance) {
        this.mrnInstance = instance;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // With no instance or no ReactInstanceManager the modules are still built, but they get a
        // null dev support manager, or whatever an earlier call stored.
        if (mrnInstance != null && mrnInstance.getReactInstanceManager() != null) {
            devSupportManager = mrnInstance.getReactInstanceManager().getDevSupportManager();
        }
        // The current and the deprecated exception modules are both registered, and they share the
        // same instance and dev support manager.
        // Both hand the page's JS exceptions to the instance's reporter.
        MRNExceptionsManagerModule exceptionsManager = new MRNExceptionsManagerModule(reactContext, mrnInstance, devSupportManager);
        MRNExceptionsManagerModule deprecated = new MRNExceptionsManagerModuleDeprecated(reactContext, mrnInstance, devSupportManager);
        // Handlers are attached only when an instance exists; with a null instance both modules
        // are returned without one.
        if (mrnInstance != null) {
            exceptionsManager.addJSCallExceptionHandler(mrnInstance.getJSCallExceptionHandler());
            deprecated.addJSCallExceptionHandler(mrnInstance.getJSCallExceptionHandler());
        }
        // Arrays.asList gives a fixed-size list, so a caller wanting to add modules must copy it
        // first.
        return Arrays.<NativeModule>asList(exceptionsManager, deprecated);
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
