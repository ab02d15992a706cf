/*
 * Registers the IM bridge with React Native. Each call to createNativeModules returns a new list
 * holding one LiveIMModule bound to the given context, and createViewManagers returns an empty
 * list, so this package adds no views.
 */
package com.dianping.live.im.mrn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class LiveIMReactPackage implements ReactPackage {
    static {
        com.meituan.android.paladin.b.a("c66e10a2a72ca2ecc0b0149e4a7992e1");
    }

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new LiveIMModule(reactContext));
        return modules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
