/*
 * React Native package that exposes this library's native modules and view managers to JavaScript.
 * React Native calls createNativeModules and createViewManagers with the application context when
 * it builds an instance. Each call builds new instances and returns them in a new list. A
 * JavaScript component in this library can use a native module or view only if its class is listed
 * here, so a new manager has to be added to one of these two methods.
 */
package com.dianping.gcmrnmodule;

import com.dianping.gcmrnmodule.components.imageview.GCMRNImageViewManager;
import com.dianping.gcmrnmodule.components.textview.MRNModuleTextViewManager;
import com.dianping.gcmrnmodule.components.touchbackground.MRNModuleTouchViewManager;
import com.dianping.gcmrnmodule.managers.MRNModuleEventsManager;
import com.dianping.gcmrnmodule.managers.MRNModuleMarginManager;
import com.dianping.gcmrnmodule.managers.MRNModuleNavigationManager;
import com.dianping.gcmrnmodule.managers.MRNModuleRefreshManager;
import com.dianping.gcmrnmodule.managers.MRNModuleWhiteBoardManager;
import com.dianping.gcmrnmodule.managers.MRNModulesPageManager;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleViewManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.module.MRNModuleHoverViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.module.MRNModulePopViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.module.MRNModuleSectionsContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.modulecontainer.MRNModuleModuleContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.scrollcell.MRNModuleScrollCellAttachViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleCellsContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleFooterCellContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleHeaderCellContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleSectionFooterViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.section.MRNModuleSectionHeaderViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.tab.MRNModuleTabSlideBarContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.tabmodule.MRNTabModuleTabModulesContainerWrapperManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.tabmodule.MRNTabModuleTabViewContainerWrapperManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.tabmodule.MRNTabModuleTabsModulesContainerWrapperManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleBackgroundViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleEmptyViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingFailViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingMoreFailViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingMoreViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleMaskViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModulePageBackgroundViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModulePageMaskViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewsContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.grid.MRNModuleGridCellItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.hover.MRNModuleHoverCellItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.normal.MRNModuleNormalCellItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.scroll.MRNModuleScrollCellItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.tab.MRNModuleTabCellItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.modules.MRNContainerModuleItemWrapperManager;
import com.dianping.gcmrnmodule.wrapperviews.items.modules.MRNModuleItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.modules.MRNModulesVCItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.modules.MRNModulesVCPageManager;
import com.dianping.gcmrnmodule.wrapperviews.items.modules.MRNScrollTabModuleItemWrapperManager;
import com.dianping.gcmrnmodule.wrapperviews.items.modules.MRNTabModuleItemWrapperManager;
import com.dianping.gcmrnmodule.wrapperviews.items.sectionitems.grid.MRNModuleGridSectionItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.sectionitems.normal.MRNModuleSectionItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.sectionitems.waterfall.MRNModuleWaterfallSectionItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleFixedMarginViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleReusableViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.attach.MRNModuleScrollCellAttachViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.extra.MRNModuleExtraViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.extrareuse.MRNModuleExtraReusableViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.griditem.MRNModuleGridItemViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.headerfooter.MRNModuleHeaderFooterViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.hover.MRNModuleHoverViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.pop.MRNModulePopViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.tab.MRNModuleTabViewItemManager;
import com.dianping.gcmrnmodule.wrapperviews.modulevc.MRNModulesVCExtraViewsManager;
import com.dianping.gcmrnmodule.wrapperviews.reuse.MRNModuleReuseViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.reuse.MRNModuleReuseViewsContainerManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.ReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; each method only builds and returns a list.
 */
public class MRNModulePackage implements ReactPackage {

    static {
        b.a("fdc4e251d32dff3d64120c88c355d159");
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Six native modules are returned; all except the margin manager receive the React
        // context.
        List<NativeModule> modules = new ArrayList<>();
        // Built without the context, unlike the other native modules.
        modules.add(new MRNModuleMarginManager());
        modules.add(new MRNModuleWhiteBoardManager(reactContext));
        modules.add(new MRNModulesPageManager(reactContext));
        modules.add(new MRNModuleNavigationManager(reactContext));
        modules.add(new MRNModuleEventsManager(reactContext));
        modules.add(new MRNModuleRefreshManager(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Every view manager is created with a no-argument constructor, so none of them gets the
        // React context here.
        List<ViewManager> viewManager = new ArrayList<>();

        // Item, section and view managers used to describe a module's content.
        viewManager.add(new MRNModuleItemManager());
        viewManager.add(new MRNModuleHeaderFooterViewItemManager());
        viewManager.add(new MRNModuleSectionItemManager());
        viewManager.add(new MRNModuleWaterfallSectionItemManager());
        viewManager.add(new MRNModuleSectionsContainerManager());
        viewManager.add(new MRNModuleViewItemManager());
        viewManager.add(new MRNModuleViewManager());

        // Cell item managers and the many view container managers follow; each container type
        // needs its own manager entry.
        viewManager.add(new MRNModuleNormalCellItemManager());
        viewManager.add(new MRNModuleCellsContainerManager());
        viewManager.add(new MRNModuleBackgroundViewContainerManager());
        viewManager.add(new MRNModuleEmptyViewContainerManager());
        viewManager.add(new MRNModuleLoadingFailViewContainerManager());
        viewManager.add(new MRNModuleLoadingMoreFailViewContainerManager());
        viewManager.add(new MRNModuleLoadingMoreViewContainerManager());
        viewManager.add(new MRNModuleLoadingViewContainerManager());
        viewManager.add(new MRNModulePageBackgroundViewContainerManager());
        viewManager.add(new MRNModulePageMaskViewContainerManager());
        viewManager.add(new MRNModuleMaskViewContainerManager());
        // Scroll-cell attach and grid managers; the attach container and attach item are both
        // registered so the two can be used together.
        viewManager.add(new MRNModuleScrollCellAttachViewContainerManager());
        viewManager.add(new MRNModuleScrollCellItemManager());
        viewManager.add(new MRNModuleGridCellItemManager());
        viewManager.add(new MRNModuleViewContainerManager());
        viewManager.add(new MRNModuleViewsContainerManager());
        viewManager.add(new MRNModuleScrollCellAttachViewItemManager());
        viewManager.add(new MRNModuleGridItemViewItemManager());
        viewManager.add(new MRNModuleModuleContainerManager());
        viewManager.add(new MRNModulesVCItemManager());
        // Header, footer and tab slide bar container managers for sections.
        viewManager.add(new MRNModuleFooterCellContainerManager());
        viewManager.add(new MRNModuleHeaderCellContainerManager());
        viewManager.add(new MRNModuleSectionFooterViewContainerManager());
        viewManager.add(new MRNModuleSectionHeaderViewContainerManager());
        viewManager.add(new MRNModuleTabSlideBarContainerManager());
        // Fixed margin, extra, hover, pop and tab view item managers, plus their containers.
        viewManager.add(new MRNModuleFixedMarginViewItemManager());
        viewManager.add(new MRNModuleExtraViewItemManager());
        viewManager.add(new MRNModuleHoverViewContainerManager());
        viewManager.add(new MRNModulePopViewContainerManager());
        viewManager.add(new MRNModuleHoverViewItemManager());
        viewManager.add(new MRNModulePopViewItemManager());
        viewManager.add(new MRNModuleHoverCellItemManager());
        viewManager.add(new MRNModuleTabCellItemManager());
        viewManager.add(new MRNModuleTabViewItemManager());
        viewManager.add(new MRNModulesVCExtraViewsManager());
        viewManager.add(new MRNModuleGridSectionItemManager());

        // 复用
        viewManager.add(new MRNModuleReusableViewItemManager());
        viewManager.add(new MRNModuleExtraReusableViewItemManager());

        // TabModule
        viewManager.add(new MRNTabModuleItemWrapperManager());
        // Containers used inside a tab module item.
        viewManager.add(new MRNTabModuleTabModulesContainerWrapperManager());
        viewManager.add(new MRNTabModuleTabsModulesContainerWrapperManager());
        viewManager.add(new MRNTabModuleTabViewContainerWrapperManager());

        // Container Module
        viewManager.add(new MRNContainerModuleItemWrapperManager());

        // ScrollTab Module
        viewManager.add(new MRNScrollTabModuleItemWrapperManager());
        // Page-level managers and the reuse containers follow.
        viewManager.add(new MRNModulesVCPageManager());

        viewManager.add(new MRNModuleReuseViewContainerManager());
        viewManager.add(new MRNModuleReuseViewsContainerManager());

        // Component Module
        viewManager.add(new MRNModuleTextViewManager());
        viewManager.add(new MRNModuleTouchViewManager());
        viewManager.add(new GCMRNImageViewManager());
        return viewManager;
    }
}
