/*
 * Registers native code with React Native: one native module, MLiveFloatBridgeModule, and two view
 * managers, MLivePlayerModule and MLivePusherModule, built fresh on each call.
 */
package com.dianping.live.live.mrn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MLiveReactPackage implements ReactPackage {
    static {
        com.meituan.android.paladin.b.a("4e80dd63896419f4317b42619f66d23a");
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A mutable ArrayList, unlike the fixed-size list from Arrays.asList below.
        List<NativeModule> moduleList = new ArrayList<>();
        moduleList.add(new MLiveFloatBridgeModule(reactContext));
        return moduleList;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Only the native module receives the React context.
        return Arrays.<ViewManager>asList(
                new MLivePlayerModule(),
                new MLivePusherModule()
        );
    }
}
