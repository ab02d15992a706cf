/*
 * Hands React Native a new PrefetchModule, bound to the given ReactApplicationContext, each time
 * modules are asked for. It supplies no view managers.
 */
package com.dianping.prenetwork.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The React Native package that gives JS the prefetch module (GCPNModule); it has no views.
 */
public class PrefetchReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // Made fresh on each call, so each context that asks gets its own module instance.
        modules.add(new PrefetchModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The empty list means this package adds no native UI components.
        return Collections.emptyList();
    }
}
