package com.meituan.android.mrn.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dianping.shield.MerMRNBaseActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.module.MRNExceptionsManagerModuleDeprecated;
import com.meituan.doraemon.api.mrn.MCCommonModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;


/**
 * An MRN page opened by its dpmer://mrn address runs its installed bundle on its instance's React
 * Native host: the host's React context comes up with the instance's and the page's native modules,
 * the page's component is mounted in its root view, and the host follows the page's life. (React
 * Native's native runtime runs here as the host's shadows leave it, JvmReactBridge: its JNI calls do nothing.)
 */
@RunWith(RobolectricTestRunner.class)
public class MRNInstanceTest {
    @Rule
    public InstalledBundle bundle = new InstalledBundle("rn_gc_shop", "1.0.0", "gc");
    private ActivityController<MerMRNBaseActivity> controller;

    @Before
    public void setUp() {
        // React's UI frame callbacks post the next frame from each frame: frames come only when asked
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
    public void openedPageRunsItsBundleOnAReactHost() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mrn?mrn_biz=gc&mrn_entry=shop&mrn_component=ShopPage"));
        intent.setClass(RuntimeEnvironment.getApplication(), MerMRNBaseActivity.class);
        controller = Robolectric.buildActivity(MerMRNBaseActivity.class, intent).setup();
        MerMRNBaseActivity page = controller.get();
        MRNInstance instance = page.getMRNInstance();
        AppStart.idleUntil(() -> page.getReactRootView().getRootViewTag() != 0);

        ReactInstanceManager host = instance.getReactInstanceManager();
        ReactContext context = host.getCurrentReactContext();
        assertNotNull(context);
        // the instance's exception package answers the JS ExceptionsManager
        assertTrue(context.getCatalystInstance().getNativeModule("ExceptionsManager") instanceof MRNExceptionsManagerModuleDeprecated);
        // the page's packages (the launcher's base packages) give it the mini-app dispatcher
        boolean dispatcher = false;
        for (NativeModule module : context.getCatalystInstance().getNativeModules()) {
            dispatcher |= module instanceof MCCommonModule;
        }
        assertTrue(dispatcher);
        assertSame(page.getMRNDelegate().getMRNScene(), instance.findPageByRootTag(page.getReactRootView().getRootViewTag()));
        assertEquals(LifecycleState.RESUMED, host.getLifecycleState());

        controller.pause();
        assertEquals(LifecycleState.BEFORE_RESUME, host.getLifecycleState());
    }
}
