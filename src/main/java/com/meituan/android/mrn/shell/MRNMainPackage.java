/*
 * Registers MRN's general-purpose native modules and its progress view manager with React Native.
 * Each call builds a new instance of every module, all bound to the given ReactApplicationContext,
 * so each React context gets its own set. createViewManagers likewise creates a fresh
 * MRNProgressManager each time. The class keeps no state of its own.
 */
package com.meituan.android.mrn.shell;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.components.MRNProgressManager;
import com.meituan.android.mrn.module.AuditsBridgeModule;
import com.meituan.android.mrn.module.MRNABTestStrategyModule;
import com.meituan.android.mrn.module.MRNBundleModule;
import com.meituan.android.mrn.module.MRNContainerControlModule;
import com.meituan.android.mrn.module.MRNDebugModule;
import com.meituan.android.mrn.module.MRNEnvModule;
import com.meituan.android.mrn.module.MRNMonitorModule;
import com.meituan.android.mrn.module.MRNPageLoadBridgeModule;
import com.meituan.android.mrn.module.MRNPreLoadModule;
import com.meituan.android.mrn.module.MRNRequestModule;
import com.meituan.android.mrn.module.MRNSntpModule;
import com.meituan.android.mrn.module.MRNStatistics;
import com.meituan.android.mrn.module.MRNToastModule;
import com.meituan.android.mrn.module.MRNUtilsModule;
import com.meituan.android.mrn.module.MRNViewModule;
import com.meituan.android.mrn.module.MRNWarmUpModule;
import com.meituan.android.mrn.module.PageRouterModule;
import com.meituan.android.mrn.services.KNBBridgeModule;
import com.meituan.android.paladin.b;
import com.meituan.metrics.rn.MetricsModule;
import com.meituan.metrics.rn.MetricsSpeedMeterTaskModule;

import java.util.Arrays;
import java.util.List;

public class MRNMainPackage implements ReactPackage {
    static {
        b.a("98a4ab777c97764549fae35148ebe893");
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // One instance per module, in a fixed order. The modules are constructed eagerly here, so
        // any work in their constructors runs when the package is asked for its modules, not when
        // JS first calls them. The list from Arrays.asList is fixed-size, so callers must copy it
        // before adding entries.
        List<NativeModule> modules = Arrays.<NativeModule>asList(
                new KNBBridgeModule(reactContext),
                new MRNBundleModule(reactContext),
                new MRNEnvModule(reactContext),
                new PageRouterModule(reactContext),
                new MRNRequestModule(reactContext),
                new MRNToastModule(reactContext),
                new MRNViewModule(reactContext),
                new MRNUtilsModule(reactContext),
                new MRNContainerControlModule(reactContext),
                new MRNStatistics(reactContext),
                new MRNABTestStrategyModule(reactContext),
                new MRNDebugModule(reactContext),
                new MRNSntpModule(reactContext),
                new MRNMonitorModule(reactContext),
                new MRNWarmUpModule(reactContext),
                new MRNPageLoadBridgeModule(reactContext),
                new MRNPreLoadModule(reactContext),
                new MetricsModule(reactContext),
                new MetricsSpeedMeterTaskModule(reactContext),
                new AuditsBridgeModule(reactContext)
        );
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The only view manager this package adds; a new one is made per call rather than shared
        // across contexts.
        return Arrays.<ViewManager>asList(new MRNProgressManager());
    }
}
