package com.meituan.android.mrn.shell;

import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.paladin.b;

import java.util.List;

public class MRNMainReactPackage extends MainReactPackage {

    static {
        b.a("1847aa2eb21e867235f4d08ca18f485f");
    }

    /**
     * Both overrides only delegate to MainReactPackage, so this subclass registers exactly the
     * same modules and view managers as its parent.
     */
    @Override
    public List<ModuleSpec> getNativeModules(final ReactApplicationContext context) {
        return super.getNativeModules(context);
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return super.createViewManagers(reactContext);
    }

}
