/*
 * Extends the module package for debug builds. It takes the native module list built by
 * MRNModulePackage and appends a page router, an alert module and a debug module, each bound to
 * the same React application context.
 */
package com.dianping.gcmrnmodule;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.mrn.component.alert.AlertModule;
import com.meituan.android.mrn.module.MRNDebugModule;
import com.meituan.android.mrn.module.MRNPageRouter;
import com.meituan.android.paladin.b;

import java.util.List;

public class MRNModuleDebugPackage extends MRNModulePackage {
    static {
        b.a("a62a85190feccbabc943a66ebfdfd98d");
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // The list from super must be mutable, because the three debug modules are appended to it
        // in place and the same list is returned.
        List<NativeModule> modules = super.createNativeModules(reactApplicationContext);
        modules.add(new MRNPageRouter(reactApplicationContext));
        modules.add(new AlertModule(reactApplicationContext));
        modules.add(new MRNDebugModule(reactApplicationContext));

        return modules;
    }
}
