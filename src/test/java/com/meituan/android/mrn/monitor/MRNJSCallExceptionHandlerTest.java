/*
 * The first test opens the ShopPage MRN page, waits for its root view to mount, and calls the
 * host's ExceptionsManager module with a fatal exception and a one-frame stack, as JS would. It
 * reads the first report collected by the local server's MRNErrorAnswers and checks the bundle,
 * title, level, formatted stack line and row number. It then checks that the page's fragment shows
 * its error view and that its instance is in ERROR state. The second test builds
 * MRNJSCallExceptionHandler alone and checks that its registered callback gets the title.
 * Choreographer frames stay paused for each test, and the server is the app's server meanwhile.
 */
package com.meituan.android.mrn.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dianping.shield.MerMRNBaseActivity;
import com.dianping.standin.merchantapi.MRNErrorAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.gson.JsonObject;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.container.MRNBaseFragment;
import com.meituan.android.mrn.engine.InstalledBundle;
import com.meituan.android.mrn.engine.MRNInstanceState;
import com.meituan.android.mrn.module.MRNExceptionsManagerModule;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * JS error capture on an MRN page: a fatal JS exception the page's JS reports is sent to the error
 * report service (bundle, page, title, formatted stack), the page shows its error view and its
 * instance is not handed out again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MRNMainReactPackageTest.JavaOnlyAnswers.class)
public class MRNJSCallExceptionHandlerTest {
    @Rule
    public InstalledBundle bundle = new InstalledBundle("rn_gc_shop", "1.0.0", "gc");
    private ActivityController<MerMRNBaseActivity> controller;
    private MerchantApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowChoreographer.setPaused(false);
        server.stop();
    }

    @Test
    public void fatalJSErrorIsReportedAndThePageShowsItsErrorView() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mrn?mrn_biz=gc&mrn_entry=shop&mrn_component=ShopPage"));
        intent.setClass(app, MerMRNBaseActivity.class);
        controller = Robolectric.buildActivity(MerMRNBaseActivity.class, intent).setup();
        MerMRNBaseActivity page = controller.get();
        // A nonzero root view tag means the component is mounted, so the React context and its
        // modules exist.
        AppStart.idleUntil(() -> page.getReactRootView().getRootViewTag() != 0);
        MRNExceptionsManagerModule exceptions = (MRNExceptionsManagerModule) page.getMRNInstance().getReactInstanceManager()
                .getCurrentReactContext().getCatalystInstance().getNativeModule("ExceptionsManager");

        // The numbers are doubles, as JS sends them; the report renders them as 12 and 5, as in
        // shop.android.bundle:12:5.
        JavaOnlyArray stack = JavaOnlyArray.of(JavaOnlyMap.of("methodName", "renderShop", "file", "shop.android.bundle",
                "lineNumber", 12.0, "column", 5.0));
        // Only the message's first line is expected as the title; the text after the newline is
        // left out of it.
        exceptions.reportFatalException("TypeError: undefined is not an object\nat renderShop", stack, 1, null);

        MRNErrorAnswers reports = server.answers(MRNErrorAnswers.class);
        // The report arrives asynchronously, so the test idles until the server has one.
        AppStart.idleUntil(() -> !reports.reports().isEmpty());
        JsonObject report = reports.reports().get(0);
        assertEquals("rn_gc_shop", report.get("bundleName").getAsString());
        assertEquals("TypeError: undefined is not an object", report.get("title").getAsString());
        assertEquals("error", report.get("level").getAsString());
        assertTrue(report.get("content").getAsString().contains("\tat renderShop (shop.android.bundle:12:5)"));
        assertEquals(12, report.getAsJsonObject("dynamicMetric").get("rowNum").getAsInt());

        // mrn_page is the tag under which the page holds its MRN fragment.
        MRNBaseFragment fragment = (MRNBaseFragment) page.getSupportFragmentManager().findFragmentByTag("mrn_page");
        AppStart.idleUntil(() -> fragment.getErrorView().getVisibility() == View.VISIBLE);
        assertEquals(MRNInstanceState.ERROR, page.getMRNInstance().getState());
    }

    @Test
    public void errorOfAnInstanceNotInThePoolStillReachesTheRegisteredHandlers() {
        final List<String> heard = new ArrayList<>();
        // No page or instance is involved; the handler still calls the added callback with the
        // title.
        MRNJSCallExceptionHandler handler = new MRNJSCallExceptionHandler(app)
                .addJSCallExceptionHandler((title, stack) -> heard.add(title));

        handler.handleException("TypeError: undefined is not an object", JavaOnlyArray.of());

        assertEquals(Collections.singletonList("TypeError: undefined is not an object"), heard);
    }
}
