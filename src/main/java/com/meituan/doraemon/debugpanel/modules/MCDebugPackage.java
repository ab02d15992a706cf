/*
 * Registers MCDebugModule with the host React shell. getReactPackage returns one package; its
 * createNativeModules builds a new MCDebugModule for the given context, and it supplies no view
 * managers.
 */
package com.meituan.doraemon.debugpanel.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.shell.MRNReactPackageInterface;
import com.meituan.android.paladin.PaladinResources;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MCDebugPackage implements MRNReactPackageInterface {

    // Registers this class with Paladin
    static {
        PaladinResources.record("ee9cf2dc7804c0fc1763315c9446a885");
    }

    @Override
    public List<ReactPackage> getReactPackage() {
        ReactPackage reactPackage = new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                // A fresh module per React context, so the enableProcess state is not shared
                // between contexts.
                return Arrays.<NativeModule>asList(
                        new MCDebugModule(reactContext)
                );
            }

            @Override
            public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                // The package provides native modules only, no views.
                return Collections.emptyList();
            }
        };
        return Collections.singletonList(reactPackage);
    }
}
