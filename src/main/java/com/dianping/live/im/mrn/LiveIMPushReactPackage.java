/*
 * Registers the live IM native module with React Native. Each time the framework asks this package
 * for modules, it gets one new LiveIMModule bound to the given context, and it gets no view
 * managers.
 */
package com.dianping.live.im.mrn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class LiveIMPushReactPackage implements ReactPackage {
    static {
        b.a("c66e10a2a72ca2ecc0b0149e4a7992e1");
    }

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactApplicationContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new LiveIMModule(reactApplicationContext));
        return modules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactApplicationContext) {
        // No custom views are exposed, so an empty list is returned.
        return new ArrayList<>();
    }
}
