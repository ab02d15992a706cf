/*
 * React Native package that registers a new NSRNodeNativeModule for each application context it is
 * given, and no view managers.
 */
package com.meituan.doraemonplugin.plugins.nsr.nativemodule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NSRPackage implements ReactPackage {
    static {
        b.a("021b2b44d78828b18c732ac9bfb02b9f");
    }

    @NotNull
    @Override
    public List<NativeModule> createNativeModules(@NotNull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new NSRNodeNativeModule(reactContext));
        return modules;
    }

    @NotNull
    @Override
    public List<ViewManager> createViewManagers(@NotNull ReactApplicationContext reactContext) {
        // An empty list, since the package contributes only the native module and no custom views.
        return new ArrayList<>();
    }
}
