package com.meituan.android.mrn.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;

import com.dianping.shield.MerMRNBaseActivity;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.debug.module.MRNObtainOptimizerNodeModule;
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
 * MRN's debug package on an MRN page's React host: the debugger panel's node module hands the page's
 * JS the bounds and children of the views under the page's root view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JvmReactBridge.NoNativeLibrary.class, MRNMainReactPackageTest.JavaOnlyAnswers.class,
        MRNInstanceTest.NoJniBase.class, MRNInstanceTest.NoYogaConfigLibrary.class, MRNInstanceTest.NoYogaNodeLibrary.class},
        instrumentedPackages = {"com.facebook.react.bridge", "com.facebook.jni", "com.facebook.yoga"})
public class MRNDebugPackageTest {
    @Rule
    public InstalledBundle bundle = new InstalledBundle("rn_gc_shop", "1.0.0", "gc");
    private ActivityController<MerMRNBaseActivity> controller;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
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
    public void optimizerNodeModuleWalksThePageRootView() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mrn?mrn_biz=gc&mrn_entry=shop&mrn_component=ShopPage"));
        intent.setClass(app, MerMRNBaseActivity.class);
        controller = Robolectric.buildActivity(MerMRNBaseActivity.class, intent).setup();
        MerMRNBaseActivity page = controller.get();
        AppStart.idleUntil(() -> page.getReactRootView().getRootViewTag() != 0);
        View shown = new View(page);
        shown.setId(7);
        page.getReactRootView().addView(shown);
        shown.layout(0, 0, 120, 40);
        ReactContext context = page.getMRNInstance().getReactInstanceManager().getCurrentReactContext();
        MRNObtainOptimizerNodeModule nodes = (MRNObtainOptimizerNodeModule) context.getCatalystInstance().getNativeModule("MRNObtainOptimizerNodeModule");

        final ReadableMap[] tree = new ReadableMap[1];
        nodes.obtainOptimizerNode(new PromiseImpl(args -> tree[0] = (ReadableMap) args[0], args -> fail(String.valueOf(args[0]))));

        ReadableMap root = tree[0].getMap(String.valueOf(page.getReactRootView().getId()));
        assertEquals(7, root.getArray("children").getInt(0));
        assertEquals(PixelUtil.toDIPFromPixel(120), tree[0].getMap("7").getInt("width"), 1);
    }
}
