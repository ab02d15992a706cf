package com.dianping.gcmrnmodule;

import com.dianping.gcmrnmodule.wrapperviews.containers.scrollcell.MRNModuleScrollCellAttachViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleFooterCellContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleHeaderCellContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleSectionFooterViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleSectionHeaderViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleBackgroundViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleDragRefreshViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleEmptyViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingMoreFailViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingFailViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingMoreViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleMaskViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModulePageBackgroundViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModulePageMaskViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewsContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.scroll.MRNModuleScrollCellItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleFixedMarginViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleReusableViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.attach.MRNModuleScrollCellAttachViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.extra.MRNModuleExtraViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.extrareuse.MRNModuleExtraReusableViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.headerfooter.MRNModuleHeaderFooterViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.modulevc.MRNModulesVCExtraViewsManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The module views' package that MRNModulePackageBuilder hands every MRN page (service key
 * "mrn-module"): the view managers MRNModulePackage names that the build holds (the module page's
 * slots, the scroll cell and the view items), and the drag-refresh slot.
 */
public class GcmRnModulesPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
                new MRNModuleHeaderCellContainerManager(),
                new MRNModuleFooterCellContainerManager(),
                new MRNModuleSectionHeaderViewContainerManager(),
                new MRNModuleSectionFooterViewContainerManager(),
                new MRNModuleDragRefreshViewContainerManager(),
                new MRNModuleLoadingViewContainerManager(),
                new MRNModuleLoadingFailViewContainerManager(),
                new MRNModuleLoadingMoreViewContainerManager(),
                new MRNModulePageBackgroundViewContainerManager(),
                new MRNModulePageMaskViewContainerManager(),
                new MRNModuleViewContainerManager(),
                new MRNModuleViewsContainerManager(),
                new MRNModuleBackgroundViewContainerManager(),
                new MRNModuleMaskViewContainerManager(),
                new MRNModuleEmptyViewContainerManager(),
                new MRNModuleLoadingMoreFailViewContainerManager(),
                new MRNModuleScrollCellAttachViewContainerManager(),
                new MRNModuleScrollCellItemManager(),
                new MRNModuleViewItemManager(),
                new MRNModuleFixedMarginViewItemManager(),
                new MRNModuleReusableViewItemManager(),
                new MRNModuleExtraViewItemManager(),
                new MRNModuleExtraReusableViewItemManager(),
                new MRNModuleScrollCellAttachViewItemManager(),
                new MRNModuleHeaderFooterViewItemManager(),
                new MRNModulesVCExtraViewsManager());
    }
}
