package com.dianping.gcmrnmodule;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleLoadingViewContainerManager;
import com.dianping.shield.MerMRNBaseActivity;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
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
 * "mrn-module"): the page's UI manager makes the module page's container views by their JS names.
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
    public void mrnPageUIManagerHoldsTheModuleContainerViews() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mrn?mrn_biz=gc&mrn_entry=shop&mrn_component=ShopPage"));
        intent.setClass(app, MerMRNBaseActivity.class);
        controller = Robolectric.buildActivity(MerMRNBaseActivity.class, intent).setup();
        MerMRNBaseActivity page = controller.get();
        AppStart.idleUntil(() -> page.getReactRootView().getRootViewTag() != 0);
        ReactContext context = page.getMRNInstance().getReactInstanceManager().getCurrentReactContext();
        ViewManagerRegistry views = context.getNativeModule(UIManagerModule.class).getViewManagerRegistry_DO_NOT_USE();

        assertEquals(MRNModuleLoadingViewContainerManager.class, views.get("MRNModuleLoadingViewContainerWrapper").getClass());
    }
}
