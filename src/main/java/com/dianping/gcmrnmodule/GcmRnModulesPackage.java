package com.dianping.gcmrnmodule;

import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleDragRefreshViewContainerManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/**
 * The module views' package that MRNModulePackageBuilder hands every MRN page (service key
 * "mrn-module"): the library's package (MRNModulePackage: its modules and its module, section,
 * cell, slot, view item and component views) and the drag-refresh slot.
 */
public class GcmRnModulesPackage extends MRNModulePackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> viewManagers = super.createViewManagers(reactContext);
        viewManagers.add(new MRNModuleDragRefreshViewContainerManager());
        return viewManagers;
    }
}
