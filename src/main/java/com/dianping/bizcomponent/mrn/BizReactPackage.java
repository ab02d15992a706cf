/*
 * Registers this package's native pieces with React Native: one native module for media preview
 * and one view manager for the camera view. Each call makes new instances. The module gets the
 * React application context it is created for, while the view manager takes no context.
 */
package com.dianping.bizcomponent.mrn;

import com.dianping.bizcomponent.mrn.bridges.BizMediaPreviewManager;
import com.dianping.bizcomponent.mrn.viewmanagers.BizCusCameraViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The business components MRN pages can use: the media preview module and the camera view.
 */
public class BizReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new BizMediaPreviewManager(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new BizCusCameraViewManager());
        return managers;
    }
}
