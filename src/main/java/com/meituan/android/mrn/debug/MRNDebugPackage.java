/*
 * Supplies React Native with the debug native modules. Each createNativeModules call builds a new
 * optimizer-node module and a new debugger bridge module for the given context, and the package
 * adds no view managers.
 */
package com.meituan.android.mrn.debug;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.debug.module.MRNObtainOptimizerNodeModule;
import com.meituan.android.mrn.debug.websocket.MRNDebuggerBridgeModule;
import com.meituan.android.paladin.PaladinResources;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MRNDebugPackage implements ReactPackage {

    static {
        PaladinResources.register("a03c2787ac59522e88c4041e90c86274");
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList returns a fixed-size list, so callers cannot add modules to it.
        return Arrays.asList(new NativeModule[]{
                new MRNObtainOptimizerNodeModule(reactContext),
                new MRNDebuggerBridgeModule(reactContext)
        });
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
