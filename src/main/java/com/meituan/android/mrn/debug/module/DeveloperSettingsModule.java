package com.meituan.android.mrn.debug.module;

import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;

/**
 * The debug panel's native module "MRNDeveloperSettingsModule": finds the React host of a page by
 * its container's class name.
 */
public class DeveloperSettingsModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "MRNDeveloperSettingsModule";

    public DeveloperSettingsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /** The React host of the instance showing a page in a container of that class name, or null. */
    public static ReactInstanceManager getReactInstanceManager(String containerName) {
        MRNInstanceManager manager = MRNInstanceManager.getInstance();
        if (manager == null || TextUtils.isEmpty(containerName)) {
            return null;
        }
        for (MRNInstance instance : manager.getAllInstances()) {
            for (IMRNScene page : instance.getPages()) {
                if (containerName.equals(page.getClass().getName()) || containerName.equals(page.getClass().getSimpleName())) {
                    return instance.getReactInstanceManager();
                }
            }
        }
        return null;
    }
}
