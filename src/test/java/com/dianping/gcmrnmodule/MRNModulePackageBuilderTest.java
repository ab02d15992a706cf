package com.dianping.gcmrnmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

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
import com.meituan.android.mrn.engine.MRNInstanceTest;
import com.meituan.android.mrn.shell.MRNMainReactPackageTest;
import com.meituan.doraemon.sdk.process.JvmReactBridge;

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

import java.io.File;

/**
 * The module views' package reaches every MRN page through its package builder (service key
 * "mrn-module"): the page's UI manager makes the module page's container, cell and view item views by their JS names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JvmReactBridge.NoNativeLibrary.class, MRNMainReactPackageTest.JavaOnlyAnswers.class,
        MRNInstanceTest.NoJniBase.class, MRNInstanceTest.NoYogaConfigLibrary.class, MRNInstanceTest.NoYogaNodeLibrary.class},
        instrumentedPackages = {"com.facebook.react.bridge", "com.facebook.jni", "com.facebook.yoga"})
public class MRNModulePackageBuilderTest {
    @Rule
    public InstalledBundle bundle = new InstalledBundle("rn_gc_shop", "1.0.0", "gc");
    private ActivityController<MerMRNBaseActivity> controller;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getApplicationInfo();
        info.nativeLibraryDir = new File(info.dataDir, "lib").getPath();
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowChoreographer.setPaused(false);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mrnPageUIManagerMakesTheModuleViewsAndAScrollCellDescribesItsSlots() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mrn?mrn_biz=gc&mrn_entry=shop&mrn_component=ShopPage"));
        intent.setClass(app, MerMRNBaseActivity.class);
        controller = Robolectric.buildActivity(MerMRNBaseActivity.class, intent).setup();
        MerMRNBaseActivity page = controller.get();
        AppStart.idleUntil(() -> page.getReactRootView().getRootViewTag() != 0);
        ReactContext context = page.getMRNInstance().getReactInstanceManager().getCurrentReactContext();
        ViewManagerRegistry views = context.getNativeModule(UIManagerModule.class).getViewManagerRegistry_DO_NOT_USE();

        assertEquals(MRNModuleLoadingViewContainerManager.class, views.get("MRNModuleLoadingViewContainerWrapper").getClass());

        // a scroll cell describes the views JS puts in its slots: its child views, in order, and its attach view
        ThemedReactContext themed = new ThemedReactContext((ReactApplicationContext) context, page);
        ViewGroupManager<ViewGroup> cells = (ViewGroupManager<ViewGroup>) views.get("MRNModuleScrollCellItemWrapper");
        ViewGroupManager<ViewGroup> childSlots = (ViewGroupManager<ViewGroup>) views.get("MRNModuleViewsContainerWrapper");
        ViewGroupManager<ViewGroup> attachSlots = (ViewGroupManager<ViewGroup>) views.get("MRNModuleScrollCellAttachViewContainerWrapper");
        ViewGroup childSlot = childSlots.createView(themed, null);
        childSlots.addView(childSlot, views.get("MRNModuleExtraViewItemWrapper").createView(themed, null), 0);
        childSlots.addView(childSlot, views.get("MRNModuleExtraReusableViewItemWrapper").createView(themed, null), 1);
        ViewGroup attachSlot = attachSlots.createView(themed, null);
        View attach = views.get("MRNModuleScrollCellAttachViewItemWrapper").createView(themed, null);
        attachSlots.addView(attachSlot, attach, 0);
        MRNModuleScrollCellItemWrapperView cell = (MRNModuleScrollCellItemWrapperView) cells.createView(themed, null);
        cells.addView(cell, childSlot, 0);
        cells.addView(cell, attachSlot, 1);
        cell.refreshInfo();

        ScrollCellInfo info = (ScrollCellInfo) cell.getInfo();
        assertEquals(2, info.getChildren().size());
        assertTrue(info.getChildren().get(0) instanceof ExtraViewUnionType.ExtraViewInfo);
        assertTrue(info.getChildren().get(1) instanceof ExtraViewUnionType.ExtraReusableViewInfo);
        assertSame(((MRNModuleBaseWrapperView) attach).getInfo(), info.getAttachView());
        assertNull(info.getBackgroundView());
    }
}
