/*
 * Tests open an MRN page activity on a bundle the rule installs, then reach into the page's React
 * context for its UI manager's view manager registry. They build module wrapper views through the
 * registered managers by JS name and join them with the managers' addView, as JS would. One
 * refreshInfo on the top wrapper then builds the info model for the whole tree, and the tests
 * check its children, their order and types, and its slots. One test only updates image props to
 * null and expects no exception. setUp pauses the shadow choreographer and tearDown resumes it.
 */
package com.dianping.gcmrnmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.gcmrnmodule.components.imageview.GCMRNImageViewManager;
import com.dianping.gcmrnmodule.managers.MRNModuleEventsManager;
import com.dianping.gcmrnmodule.managers.MRNModuleWhiteBoardManager;
import com.dianping.gcmrnmodule.wrapperviews.items.modules.MRNModuleItemWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.items.modules.MRNModulesVCItemWrapperView;
import com.dianping.shield.dynamic.model.cell.GridCellInfo;
import com.dianping.shield.dynamic.model.cell.HoverCellInfo;
import com.dianping.shield.dynamic.model.cell.NormalCellInfo;
import com.dianping.shield.dynamic.model.module.ModuleInfo;
import com.dianping.shield.dynamic.model.section.NormalSectionInfo;
import com.dianping.shield.dynamic.model.vc.ModuleKeyUnionType;
import com.dianping.shield.dynamic.model.vc.ModulesVCInfo;
import com.dianping.shield.dynamic.model.view.PopViewInfo;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingViewContainerManager;
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.scroll.MRNModuleScrollCellItemWrapperView;
import com.dianping.shield.MerMRNBaseActivity;
import com.dianping.shield.dynamic.model.cell.ScrollCellInfo;
import com.dianping.shield.dynamic.model.view.ExtraViewUnionType;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.ViewManagerRegistry;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.engine.InstalledBundle;
import com.meituan.android.mrn.shell.MRNMainReactPackageTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;


/**
 * The module views' package reaches every MRN page through its package builder (service key
 * "mrn-module"): the page's UI manager makes the module page's container, cell and view item views by their JS names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MRNMainReactPackageTest.JavaOnlyAnswers.class)
public class MRNModulePackageBuilderTest {
    /**
     * Installs a bundle named rn_gc_shop for biz gc around each test; openPage asks for biz gc
     * with entry shop.
     */
    @Rule
    public InstalledBundle bundle = new InstalledBundle("rn_gc_shop", "1.0.0", "gc");
    private ActivityController<MerMRNBaseActivity> controller;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Paused here and resumed in tearDown, so the pause does not outlive the test.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Winds the page down in lifecycle order; controller is null if a test failed before
            // openPage built it.
            controller.pause().stop().destroy();
        }
        ShadowChoreographer.setPaused(false);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mrnPageUIManagerMakesTheModuleViewsAndAScrollCellDescribesItsSlots() throws Exception {
        // openPage returns only once the root view has a tag, so the React context read below is
        // already set up.
        MerMRNBaseActivity page = openPage();
        ReactContext context = page.getMRNInstance().getReactInstanceManager().getCurrentReactContext();
        // The UI manager's own registry: the same managers JS's view creation goes through.
        ViewManagerRegistry views = context.getNativeModule(UIManagerModule.class).getViewManagerRegistry_DO_NOT_USE();

        // The JS name maps to the loading container manager's class, so the module package's
        // managers are registered on this page.
        assertEquals(MRNModuleLoadingViewContainerManager.class, views.get("MRNModuleLoadingViewContainerWrapper").getClass());

        // a scroll cell describes the views JS puts in its slots: its child views, in order, and its attach view
        ThemedReactContext themed = new ThemedReactContext((ReactApplicationContext) context, page);
        ViewGroupManager<ViewGroup> cells = (ViewGroupManager<ViewGroup>) views.get("MRNModuleScrollCellItemWrapper");
        ViewGroupManager<ViewGroup> childSlots = (ViewGroupManager<ViewGroup>) views.get("MRNModuleViewsContainerWrapper");
        ViewGroupManager<ViewGroup> attachSlots = (ViewGroupManager<ViewGroup>) views.get("MRNModuleScrollCellAttachViewContainerWrapper");
        // The child slot gets the extra view at 0 and the reusable one at 1; that order is the
        // order of the info's children.
        ViewGroup childSlot = childSlots.createView(themed, null);
        childSlots.addView(childSlot, views.get("MRNModuleExtraViewItemWrapper").createView(themed, null), 0);
        childSlots.addView(childSlot, views.get("MRNModuleExtraReusableViewItemWrapper").createView(themed, null), 1);
        ViewGroup attachSlot = attachSlots.createView(themed, null);
        View attach = views.get("MRNModuleScrollCellAttachViewItemWrapper").createView(themed, null);
        attachSlots.addView(attachSlot, attach, 0);
        MRNModuleScrollCellItemWrapperView cell = (MRNModuleScrollCellItemWrapperView) cells.createView(themed, null);
        // The child slot goes in at 0 and the attach slot at 1; the cell's info is built from them
        // only when refreshInfo runs.
        cells.addView(cell, childSlot, 0);
        cells.addView(cell, attachSlot, 1);
        cell.refreshInfo();

        ScrollCellInfo info = (ScrollCellInfo) cell.getInfo();
        assertEquals(2, info.getChildren().size());
        assertTrue(info.getChildren().get(0) instanceof ExtraViewUnionType.ExtraViewInfo);
        assertTrue(info.getChildren().get(1) instanceof ExtraViewUnionType.ExtraReusableViewInfo);
        // The attach view in the cell's info is the attach item's own info object, not an equal
        // one.
        assertSame(((MRNModuleBaseWrapperView) attach).getInfo(), info.getAttachView());
        // No background slot was added, so the background view stays null.
        assertNull(info.getBackgroundView());
    }

    /** Opens the shop page by its address and waits until its React context is up and its component mounted. */
    private MerMRNBaseActivity openPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The query's biz, entry and component choose what the page loads and mounts.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mrn?mrn_biz=gc&mrn_entry=shop&mrn_component=ShopPage"));
        // setClass makes the intent explicit, so Robolectric builds this activity with it.
        intent.setClass(app, MerMRNBaseActivity.class);
        controller = Robolectric.buildActivity(MerMRNBaseActivity.class, intent).setup();
        MerMRNBaseActivity page = controller.get();
        // The root view tag stays 0 until the component mounts; idleUntil keeps running pending
        // work until it changes.
        AppStart.idleUntil(() -> page.getReactRootView().getRootViewTag() != 0);
        return page;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T make(ViewManagerRegistry views, ThemedReactContext themed, String tag) {
        // The cast is unchecked: a wrong target type fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) views.get(tag).createView(themed, null);
    }

    /** Adds a child the way JS does: through the manager of the parent's tag (each wrapper view's tag is its name less "View"). */
    @SuppressWarnings("unchecked")
    private static void add(ViewManagerRegistry views, ViewGroup parent, View child) {
        String name = parent.getClass().getSimpleName();
        // For example MRNModuleSectionItemWrapperView gives MRNModuleSectionItemWrapper, the key
        // the registry holds; a class not named this way finds no matching manager.
        ViewGroupManager<ViewGroup> manager = (ViewGroupManager<ViewGroup>) views.get(name.substring(0, name.length() - "View".length()));
        // Appends at the current child count, so children keep the order in which they were added.
        manager.addView(parent, child, parent.getChildCount());
    }

    @Test
    public void mrnPageHasTheModuleLibraryAndAModuleDescribesItsSectionsCellsAndViews() throws Exception {
        MerMRNBaseActivity page = openPage();
        ReactContext context = page.getMRNInstance().getReactInstanceManager().getCurrentReactContext();
        ViewManagerRegistry views = context.getNativeModule(UIManagerModule.class).getViewManagerRegistry_DO_NOT_USE();
        // the library's modules are the page's native modules
        assertTrue(context.hasNativeModule(MRNModuleEventsManager.class));
        assertTrue(context.hasNativeModule(MRNModuleWhiteBoardManager.class));
        assertEquals(GCMRNImageViewManager.class, views.get("GCMRNImageView").getClass());

        // a module with one section (a hover header cell; a normal and a grid cell), a loading view and a pop view
        ThemedReactContext themed = new ThemedReactContext((ReactApplicationContext) context, page);
        MRNModuleItemWrapperView module = make(views, themed, "MRNModuleItemWrapper");
        // The identifier is set as a prop through the manager, as JS sets it; the info reports it
        // back.
        views.get("MRNModuleItemWrapper").updateProperties(module, new ReactStylesDiffMap(JavaOnlyMap.of("identifier", "shop_info")));
        ViewGroup sections = make(views, themed, "MRNModuleSectionsContainerWrapper");
        ViewGroup section = make(views, themed, "MRNModuleSectionItemWrapper");
        ViewGroup cells = make(views, themed, "MRNModuleCellsContainerWrapper");
        ViewGroup header = make(views, themed, "MRNModuleHeaderCellContainerWrapper");
        add(views, cells, make(views, themed, "MRNModuleNormalCellItemWrapper"));
        add(views, cells, make(views, themed, "MRNModuleGridCellItemWrapper"));
        add(views, header, make(views, themed, "MRNModuleHoverCellItemWrapper"));
        // The header container is added before the cells container; the header cell comes out as
        // the section's header and the cells as its children.
        add(views, section, header);
        add(views, section, cells);
        add(views, sections, section);
        ViewGroup loading = make(views, themed, "MRNModuleLoadingViewContainerWrapper");
        add(views, loading, make(views, themed, "MRNModuleViewItemWrapper"));
        ViewGroup pop = make(views, themed, "MRNModulePopViewContainerWrapper");
        add(views, pop, make(views, themed, "MRNModulePopViewItemWrapper"));
        // The sections, loading and pop containers are added to the module in that order.
        add(views, module, sections);
        add(views, module, loading);
        add(views, module, pop);
        // One refresh on the module builds the info for the whole tree below it.
        module.refreshInfo();

        ModuleInfo info = (ModuleInfo) module.getInfo();
        assertEquals("shop_info", info.getIdentifier());
        assertEquals(1, info.getChildren().size());
        NormalSectionInfo sectionInfo = (NormalSectionInfo) info.getChildren().get(0);
        assertEquals(2, sectionInfo.getChildren().size());
        assertTrue(sectionInfo.getChildren().get(0) instanceof NormalCellInfo);
        assertTrue(sectionInfo.getChildren().get(1) instanceof GridCellInfo);
        // The hover cell becomes the header cell, not one of the section's children.
        assertTrue(sectionInfo.getHeaderCell() instanceof HoverCellInfo);
        assertNotNull(info.getLoadingView());
        assertTrue(info.getPopView() instanceof PopViewInfo);
        // No hover view container was added, so there is no hover view.
        assertNull(info.getHoverView());
    }

    @Test
    public void anImageWhoseDefaultSourceAndCacheStrategyJsTakesAwayIsUpdatedWithoutACrash() throws Exception {
        MerMRNBaseActivity page = openPage();
        ReactContext context = page.getMRNInstance().getReactInstanceManager().getCurrentReactContext();
        ViewManagerRegistry views = context.getNativeModule(UIManagerModule.class).getViewManagerRegistry_DO_NOT_USE();
        ThemedReactContext themed = new ThemedReactContext((ReactApplicationContext) context, page);

        View image = make(views, themed, "GCMRNImageView");
        // The first batch sets both props to values.
        views.get("GCMRNImageView").updateProperties(image, new ReactStylesDiffMap(JavaOnlyMap.of(
                "defaultSource", JavaOnlyMap.of("uri", "placeholder"), "diskCacheStrategy", "none")));
        // a later render drops both props: JS sends each as null
        views.get("GCMRNImageView").updateProperties(image, new ReactStylesDiffMap(JavaOnlyMap.of(
                "defaultSource", null, "diskCacheStrategy", null)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aModulesPageKeysItsModulesByIdentifierAndDropsARemovedOne() throws Exception {
        MerMRNBaseActivity page = openPage();
        ReactContext context = page.getMRNInstance().getReactInstanceManager().getCurrentReactContext();
        ViewManagerRegistry views = context.getNativeModule(UIManagerModule.class).getViewManagerRegistry_DO_NOT_USE();
        ThemedReactContext themed = new ThemedReactContext((ReactApplicationContext) context, page);

        // A modules page with one module container per id, each holding one module with that
        // identifier, added in the order head, then deals.
        MRNModulesVCItemWrapperView vc = make(views, themed, "MRNModulesVCItemWrapper");
        for (String id : new String[]{"head", "deals"}) {
            ViewGroup slot = make(views, themed, "MRNModuleModuleContainerWrapper");
            MRNModuleItemWrapperView module = make(views, themed, "MRNModuleItemWrapper");
            views.get("MRNModuleItemWrapper").updateProperties(module, new ReactStylesDiffMap(JavaOnlyMap.of("identifier", id)));
            add(views, slot, module);
            add(views, vc, slot);
        }
        vc.refreshInfo();
        ModulesVCInfo info = (ModulesVCInfo) vc.getInfo();
        assertEquals(2, info.getModuleKeys().size());
        // Each key is a list whose first entry is a struct key named by the module's identifier.
        assertEquals("head", ((ModuleKeyUnionType.StructKey) info.getModuleKeys().get(0).get(0)).getName());
        assertEquals("deals", ((ModuleKeyUnionType.StructKey) info.getModuleKeys().get(1).get(0)).getName());
        // The container map is keyed by identifier and holds the container views themselves;
        // deals's container is the second child.
        assertSame(vc.getChildAt(1), vc.getModuleContainerViewMap().get("deals"));

        // JS takes the first module away: the page's keys and slots follow
        ((ViewGroupManager<ViewGroup>) views.get("MRNModulesVCItemWrapper")).removeViewAt(vc, 0);
        vc.refreshInfo();
        // info was fetched before the removal and now shows one key, so refreshInfo updated the
        // same object it returns.
        assertEquals(1, info.getModuleKeys().size());
        assertEquals("deals", ((ModuleKeyUnionType.StructKey) info.getModuleKeys().get(0).get(0)).getName());
        // head's entry is gone from the container map as well.
        assertNull(vc.getModuleContainerViewMap().get("head"));
    }
}
