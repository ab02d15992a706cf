package com.meituan.android.mrn.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;

import com.dianping.shield.MerMRNBaseActivity;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.c;
import com.facebook.react.uimanager.PixelUtil;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.cipstorage.m;
import com.meituan.android.mrn.debug.module.MRNObtainOptimizerNodeModule;
import com.meituan.android.mrn.debug.websocket.MRNDebuggerBridgeModule;
import com.meituan.android.mrn.debug.websocket.MRNDebuggerPanelManager;
import com.meituan.android.mrn.debug.websocket.message.MRTParameter;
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

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * MRN's debug package on an MRN page's React host: the debugger panel's node module hands the page's
 * JS the bounds and children of the views under the page's root view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MRNMainReactPackageTest.JavaOnlyAnswers.class)
public class MRNDebugPackageTest {
    /**
     * Rule-managed bundle rn_gc_shop 1.0.0 under biz gc, the same biz the page URI in openPage
     * asks for.
     */
    @Rule
    public InstalledBundle bundle = new InstalledBundle("rn_gc_shop", "1.0.0", "gc");
    private ActivityController<MerMRNBaseActivity> controller;
    private Application app;
    /**
     * Set only by the bridge test. tearDown writes mrnAppFlags back into mrnAppInfo so the
     * debuggable bit added there does not carry into later tests.
     */
    private ApplicationInfo mrnAppInfo;
    private int mrnAppFlags;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Frame callbacks stay queued until tearDown unpauses the Choreographer, so the two calls
        // must stay paired or later tests inherit a paused one.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test failed before openPage built the page. Otherwise the activity is driven
        // through pause, stop and destroy.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (mrnAppInfo != null) {
            mrnAppInfo.flags = mrnAppFlags;
        }
        // the panel's store, opened on MRN's app, and the timings it let in
        Field store = MRNDebuggerPanelManager.class.getDeclaredField("mStorageCenter");
        store.setAccessible(true);
        // Skipped when the static field stayed null. Afterwards the field is nulled so the next
        // test does not see this test's instance.
        if (store.get(null) != null) {
            ((m) store.get(null)).a("mrn_remote_debugger_panel", false);
        }
        store.set(null, null);
        // Clears the recorded call starts so the bridge test's isEmpty check cannot be met by
        // entries another test left behind.
        MRTParameter.getInstance().clear();
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Builds an explicit intent whose data URI carries mrn_biz gc, mrn_entry shop and
     * mrn_component ShopPage, and drives the activity through setup. It returns only once the
     * React root view's tag is nonzero, which callers rely on before reading the React context and
     * the root view.
     */
    private MerMRNBaseActivity openPage() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mrn?mrn_biz=gc&mrn_entry=shop&mrn_component=ShopPage"));
        intent.setClass(app, MerMRNBaseActivity.class);
        controller = Robolectric.buildActivity(MerMRNBaseActivity.class, intent).setup();
        MerMRNBaseActivity page = controller.get();
        AppStart.idleUntil(() -> page.getReactRootView().getRootViewTag() != 0);
        return page;
    }

    @Test
    public void optimizerNodeModuleWalksThePageRootView() throws Exception {
        MerMRNBaseActivity page = openPage();
        // A plain child with id 7, laid out at 120 by 40 pixels, so the module's map should hold
        // an entry keyed "7" and list it under the root's key.
        View shown = new View(page);
        shown.setId(7);
        page.getReactRootView().addView(shown);
        shown.layout(0, 0, 120, 40);
        ReactContext context = page.getMRNInstance().getReactInstanceManager().getCurrentReactContext();
        // Looked up by its JS-facing name from the live catalyst instance, so this is the module
        // the page's JS would call.
        MRNObtainOptimizerNodeModule nodes = (MRNObtainOptimizerNodeModule) context.getCatalystInstance().getNativeModule("MRNObtainOptimizerNodeModule");

        final ReadableMap[] tree = new ReadableMap[1];
        // The one-element array lets the resolve lambda store its first argument, and any reject
        // fails the test with its first argument. The asserts read tree[0] straight after the
        // call, so they rely on the promise resolving before obtainOptimizerNode returns.
        nodes.obtainOptimizerNode(new PromiseImpl(args -> tree[0] = (ReadableMap) args[0], args -> fail(String.valueOf(args[0]))));

        // Node entries are keyed by view id as a string. The root view's entry holds a children
        // array of child ids, and its first is expected to be 7.
        ReadableMap root = tree[0].getMap(String.valueOf(page.getReactRootView().getId()));
        assertEquals(7, root.getArray("children").getInt(0));
        // Widths come back in dp: 120 px converted with PixelUtil at the test display's density.
        // The delta of 1 absorbs rounding to an int.
        assertEquals(PixelUtil.toDIPFromPixel(120), tree[0].getMap("7").getInt("width"), 1);
    }

    /** A debug build's page logs its JS-to-native call starts for the panel only while the persisted panel flag is on. */
    @Test
    public void debuggerBridgeLogsNativeCallsWhileThePanelFlagIsOn() throws Exception {
        MerMRNBaseActivity page = openPage();
        ReactContext context = page.getMRNInstance().getReactInstanceManager().getCurrentReactContext();
        // MRN runs on the app it was launched with: a debug build of it
        Context mrnApp = context.getApplicationContext();
        // The ApplicationInfo is changed in place after its flags are saved, so FLAG_DEBUGGABLE
        // stays raised until tearDown restores mrnAppFlags.
        mrnAppInfo = mrnApp.getApplicationInfo();
        mrnAppFlags = mrnAppInfo.flags;
        mrnAppInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MRNDebuggerBridgeModule bridge = (MRNDebuggerBridgeModule) context.getCatalystInstance().getNativeModule("MRNDebuggerBridge");
        // a call record as the bridge's array hands it on: a plain map of JS numbers
        Object call = JavaOnlyMap.of("moduleID", 3.0, "methodID", 1.0, "timestamp", 1500.0).toHashMap();

        bridge.logNativeCalls("nativeCalls", JavaOnlyArray.of(call));
        // This is the first log, made with the debuggable bit already set, and it must still
        // record nothing.
        assertTrue(MRTParameter.getInstance().getMethodCallStartMap().isEmpty());

        c.a(mrnApp).a("mrn_remote_debugger_panel", true);
        // The same record is logged again. It is expected under key "3,1", which joins moduleID
        // and methodID as whole numbers with a comma. The double timestamp 1500.0 is stored as the
        // long 1500 in a one-item list.
        bridge.logNativeCalls("nativeCalls", JavaOnlyArray.of(call));
        assertEquals(Collections.singletonList(1500L), MRTParameter.getInstance().getMethodCallStartMap().get("3,1"));
    }
}
