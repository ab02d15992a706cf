/*
 * Extends React Native's stock MainReactPackage so an MRN host gets the standard modules and views
 * plus MRN's own, appended after the inherited entries. The superclass lists are copied into new
 * ArrayLists before appending, so the lists the superclass returns are left unmodified.
 */
package com.meituan.android.mrn.shell;

import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.component.listview.MRNListItemViewManager;
import com.meituan.android.mrn.component.listview.MRNListViewManager;
import com.meituan.android.mrn.component.switchview.SwitchViewManager;
import com.meituan.android.mrn.downgrade.MRNDownGradeModule;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

public class MRNMainReactPackage extends MainReactPackage {

    static {
        b.a("1847aa2eb21e867235f4d08ca18f485f");
    }

    /**
     * MainReactPackage's modules and view managers, and MRN's own: the page switch (downgrade)
     * module, the switch and the native list views.
     */
    @Override
    public List<ModuleSpec> getNativeModules(final ReactApplicationContext context) {
        List<ModuleSpec> modules = new ArrayList<>(super.getNativeModules(context));
        // Registered through a ModuleSpec with a Provider, so the MRNDownGradeModule is
        // constructed only when the provider's get is called, using the context captured here,
        // which is why the parameter is final.
        modules.add(ModuleSpec.nativeModuleSpec(MRNDownGradeModule.class, new Provider<NativeModule>() {
            @Override
            public NativeModule get() {
                return new MRNDownGradeModule(context);
            }
        }));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>(super.createViewManagers(reactContext));
        managers.add(new SwitchViewManager());
        managers.add(new MRNListViewManager());
        managers.add(new MRNListItemViewManager());
        return managers;
    }

}
