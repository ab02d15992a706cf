/*
 * Robolectric tests that turn on the mrn_debug_kit storage flag, call MCDebug.init, and then check
 * what MCDebug and MCDebugModule do. setUp saves MCDebug's static mDebugImpl and
 * Metrics.debugEnabled and clears mDebugImpl. tearDown turns the flag off and puts both values
 * back, so each test starts with no debug implementation and leaves the process as it found it.
 * The tests cover loading the panel package, the cap on stored network calls per app, whether
 * getNetInfo changes the stored order, and the promise answer when the appMock page opens.
 */
package com.meituan.doraemon.debugpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.gson.Gson;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.doraemon.debugpanel.modules.MCDebugModule;
import com.meituan.doraemon.sdk.debug.IMCDebugAdapter;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.meituan.metrics.Metrics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The mini-app debug panel: with the developer's debug kit switched on, Doraemon's debug set-up loads
 * the panel, which keeps each mini-app's latest network calls for its network list.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest {

    /**
     * Reflective handle on MCDebug's private static mDebugImpl, so the tests can clear it and
     * later restore it.
     */
    private Field impl;
    /**
     * Holds the value from before each test; tearDown puts it back so later tests see the same
     * state.
     */
    private Object savedImpl;
    private boolean savedMetricsDebug;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // The field is private, so it needs setAccessible; get(null) and set(null, ...) work
        // because it is static.
        impl = MCDebug.class.getDeclaredField("mDebugImpl");
        impl.setAccessible(true);
        savedImpl = impl.get(null);
        savedMetricsDebug = Metrics.debugEnabled;
        // Clearing the implementation lets MCDebug.init in each test build it again from the flag
        // that test sets.
        impl.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // Turning the stored flag off stops the debug kit from staying on for other tests that
        // share the application's storage.
        MRNCIPStorageCenter.setBoolean(RuntimeEnvironment.getApplication(), "mrn_debug_kit", false);
        impl.set(null, savedImpl);
        Metrics.debugEnabled = savedMetricsDebug;
    }

    @Test
    public void debugKitLoadsThePanelWhichKeepsTheLatestNetworkCalls() {
        MRNCIPStorageCenter.setBoolean(RuntimeEnvironment.getApplication(), "mrn_debug_kit", true);
        MCDebug.init();
        assertNotNull("debug panel loaded", MCDebug.getDebugReactPackage());

        // Fifty calls go in under one app id, with timestamps 1000 to 1049 and URLs /call0 to
        // /call49.
        for (int i = 0; i < 50; i++) {
            MCDebug.addNetCacheInfo("mc-app", 1000L + i, Collections.singletonMap("url", "/call" + i),
                    Collections.singletonMap("code", 200));
        }
        List calls = MCDebug.getNetCacheInfo("mc-app");
        // Fifty calls were added but only 49 are kept; the checks below show that /call49 survives
        // and /call0 is dropped.
        assertEquals(49, calls.size());
        String json = new Gson().toJson(calls);
        assertTrue(json, json.contains("/call49"));
        assertTrue(json, !json.contains("/call0\""));
    }

    @Test
    public void showingTheNetworkListKeepsTheStoredOrder() {
        MRNCIPStorageCenter.setBoolean(RuntimeEnvironment.getApplication(), "mrn_debug_kit", true);
        MCDebug.init();
        MCDebug.addNetCacheInfo("mc-app", 1000L, Collections.singletonMap("url", "/first"), Collections.singletonMap("code", 200));
        MCDebug.addNetCacheInfo("mc-app", 2000L, Collections.singletonMap("url", "/second"), Collections.singletonMap("code", 200));
        // the panel's network page lists the calls newest first
        new MCDebugModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()))
                .getNetInfo("mc-app", new PromiseImpl(args -> { }, args -> { }));
        String json = new Gson().toJson(MCDebug.getNetCacheInfo("mc-app"));
        // After getNetInfo runs, the stored list still has the call at 1000 before the call at
        // 2000, so getNetInfo does not reorder what is stored.
        assertTrue(json, json.indexOf("/first") < json.indexOf("/second"));
    }

    @Test
    public void debugPageAnswersTheScriptOnceItOpensAppMock() {
        MRNCIPStorageCenter.setBoolean(RuntimeEnvironment.getApplication(), "mrn_debug_kit", true);
        MCDebug.init();
        // An adapter whose methods do nothing is enough here, since the test checks only how the
        // promise is answered.
        MCDebug.setDebugAdapter(new IMCDebugAdapter() {
            @Override
            public void gotoChangeHost(Activity activity) {
            }

            @Override
            public void gotoAppMock(Activity activity) {
            }

            @Override
            public Interceptor getHostInterceptor() {
                return null;
            }
        });
        // Gets the resolve argument, or the text "rejected" if the promise is rejected, so this
        // one list shows which path ran.
        List<Object> answers = new ArrayList<>();
        new MCDebugModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()))
                .gotoDebugPage("appMock", new PromiseImpl(args -> answers.add(args[0]), args -> answers.add("rejected")));
        // A single answer of true means gotoDebugPage resolved once with true and never rejected.
        assertEquals(Collections.singletonList(true), answers);
    }
}
