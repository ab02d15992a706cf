/*
 * Contributes the debug panel's native modules to an MRN React host through
 * MRNReactPackageInterface. getReactPackage wraps one anonymous ReactPackage. Each time React asks
 * it for modules, it builds a fresh set of thirteen modules bound to the given
 * ReactApplicationContext. It adds no view managers.
 */
package com.meituan.android.mrn.debug;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.debug.module.AppProviderModule;
import com.meituan.android.mrn.debug.module.CIPSModule;
import com.meituan.android.mrn.debug.module.CityProviderModule;
import com.meituan.android.mrn.debug.module.DeveloperSettingsModule;
import com.meituan.android.mrn.debug.module.IOModule;
import com.meituan.android.mrn.debug.module.LogCollectionModule;
import com.meituan.android.mrn.debug.module.MRNBundleManagerModule;
import com.meituan.android.mrn.debug.module.MRNDevModule;
import com.meituan.android.mrn.debug.module.MRNEngineModule;
import com.meituan.android.mrn.debug.module.MRNLoggerModule;
import com.meituan.android.mrn.debug.module.MRNStorageManagerModule;
import com.meituan.android.mrn.debug.module.MRNUpdaterModule;
import com.meituan.android.mrn.debug.module.NetworkModule;
import com.meituan.android.mrn.shell.MRNReactPackageInterface;
import com.meituan.android.paladin.PaladinResources;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MRNDebugPanelPackage implements MRNReactPackageInterface {
    static {
        // Runs once when the class loads and registers a fixed resource key with PaladinResources;
        // the other classes here do the same.
        PaladinResources.register("1fa73d4acdb1340f7c3f06b966ed8b32");
    }

    @Override
    public List<ReactPackage> getReactPackage() {
        // A singleton list is immutable, so callers get exactly this one package and cannot add to
        // it.
        return Collections.<ReactPackage>singletonList(
                new ReactPackage() {
                    @Override
                    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                        // The cast on the first element pins the inferred element type to
                        // NativeModule so the result matches List<NativeModule>. Modules are
                        // created on every call, so each context gets new instances.
                        return Arrays.asList(
                                (NativeModule) new MRNDevModule(reactContext),
                                new CityProviderModule(reactContext),
                                new AppProviderModule(reactContext),
                                new MRNUpdaterModule(reactContext),
                                new MRNEngineModule(reactContext),
                                new MRNBundleManagerModule(reactContext),
                                new IOModule(reactContext),
                                new MRNLoggerModule(reactContext),
                                new NetworkModule(reactContext),
                                new MRNStorageManagerModule(reactContext),
                                new CIPSModule(reactContext),
                                new DeveloperSettingsModule(reactContext),
                                new LogCollectionModule(reactContext)
                        );
                    }

                    @Override
                    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                        // Returns the shared empty list; the debug panel registers no native
                        // views.
                        return Collections.emptyList();
                    }
                }
        );
    }
}
