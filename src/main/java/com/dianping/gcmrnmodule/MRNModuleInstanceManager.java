/*
 * Lazily builds and caches one ReactInstanceManager for the whole process. The first getInstance
 * call creates it with the given Application, and later calls return the cached manager whatever
 * Application they pass. Building registers the main shell package and the debug package, so debug
 * modules are always present.
 */
package com.dianping.gcmrnmodule;

import android.app.Application;

import com.dianping.gcmrnmodule.utils.RNPrinter;
import com.facebook.debug.holder.PrinterHolder;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.shell.MRNMainReactPackage;
import com.meituan.android.paladin.b;

import java.util.Arrays;

public class MRNModuleInstanceManager {

    static {
        b.a("28dc6b43be09fd2b399ac2f49e816e30");
    }

    /**
     * Cached manager; null until the first getInstance call, then reused for every later call.
     */
    private static ReactInstanceManager instance;

    public static ReactInstanceManager getInstance(Application application){
        if (instance == null){
            instance = buildReactInstanceManager(application);
        }
        return instance;
    }

    private static ReactInstanceManager buildReactInstanceManager(Application application) {
        // Installs RNPrinter as the global debug printer before the manager is built.
        PrinterHolder.setPrinter(RNPrinter.INSTANCE);
        // Starts in BEFORE_CREATE with developer support on; a file-based JS loader is set next to
        // the asset name.
        return ReactInstanceManager
                .builder()
                .setApplication(application)
                .addPackages(Arrays.<ReactPackage>asList(new MRNMainReactPackage(), new MRNModuleDebugPackage()))
                .setBundleAssetName("index.bundle")
                .setJSBundleLoader(JSBundleLoader.createFileLoader(""))
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .setUseDeveloperSupport(true)
                .build();
    }
}
