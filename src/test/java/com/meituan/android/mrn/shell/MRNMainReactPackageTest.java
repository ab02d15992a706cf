/*
 * Opens the ShopPage MRN page on the rn_gc_shop bundle installed by InstalledBundle, and works
 * with the native modules and view managers its React context gets from MRN's main package. Two
 * tests drive the MRNPageSwitch module's checkDowngrade. One uses rules the app loads from the
 * Horn cache during a new start; the other uses a rule set straight on MRNDownGradeConfig. The
 * other tests create the switch and list views through the UI manager's registry and drive a list
 * with touches, recording the events it dispatches. setUp and tearDown save and restore the
 * downgrade rules and Horn's static appContext, remove the cached rule key, and pause
 * Choreographer frames for each test.
 */
package com.meituan.android.mrn.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.dianping.init.DoraemonInit;
import com.dianping.shield.MerMRNBaseActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.ViewManagerRegistry;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.mrn.component.listview.MRNListItemView;
import com.meituan.android.mrn.component.listview.MRNListView;
import com.meituan.android.mrn.component.switchview.SwitchView;
import com.meituan.android.mrn.downgrade.ConfigData;
import com.meituan.android.mrn.downgrade.MRNDownGradeConfig;
import com.meituan.android.mrn.downgrade.MRNDownGradeModule;
import com.meituan.android.mrn.engine.InstalledBundle;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MRN's main package on an MRN page's React host: the page's JS finds the page switch (downgrade)
 * module and MRN's switch and native list views; the list tells the page when it is pulled to refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MRNMainReactPackageTest.JavaOnlyAnswers.class)
public class MRNMainReactPackageTest {
    /**
     * The module's answers are React Native's Java-only maps (the native maps need the JNI library);
     * the root view's start props stay a native map, which is what the root view hands on.
     */
    @Implements(Arguments.class)
    public static class JavaOnlyAnswers {
        /**
         * Replaces Arguments.createMap in tests run with this shadow, so maps made through
         * Arguments are JavaOnlyMap.
         */
        @Implementation
        protected static WritableMap createMap() {
            return new JavaOnlyMap();
        }

        @Implementation
        protected static WritableArray createArray() {
            return new JavaOnlyArray();
        }

        /**
         * Returns an empty WritableNativeMap whatever the bundle holds.
         */
        @Implementation
        protected static WritableMap fromBundle(Bundle bundle) {
            return new WritableNativeMap();
        }
    }

    @Rule
    public InstalledBundle bundle = new InstalledBundle("rn_gc_shop", "1.0.0", "gc");
    private ActivityController<MerMRNBaseActivity> controller;
    private Application app;
    private List<ConfigData> savedRules;
    private Object savedHornContext;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        // The rules are saved so that tests which load or set rules leave the earlier ones in
        // place afterwards.
        savedRules = MRNDownGradeConfig.getConfigData();
        // Horn's private static appContext, read through hornContext().
        savedHornContext = hornContext().get(null);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowChoreographer.setPaused(false);
        // commit writes synchronously, so the key is gone before the next test starts.
        app.getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit().remove("mrn_dg").commit();
        MRNDownGradeConfig.setConfigDatas(savedRules);
        hornContext().set(null, savedHornContext);
    }

    /**
     * Opens the page, idles until its root view has a tag, and returns the React context of the
     * instance's host. The page stays under controller, so tearDown closes it.
     */
    private ReactContext openPage() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mrn?mrn_biz=gc&mrn_entry=shop&mrn_component=ShopPage"));
        intent.setClass(app, MerMRNBaseActivity.class);
        controller = Robolectric.buildActivity(MerMRNBaseActivity.class, intent).setup();
        MerMRNBaseActivity page = controller.get();
        AppStart.idleUntil(() -> page.getReactRootView().getRootViewTag() != 0);
        return page.getMRNInstance().getReactInstanceManager().getCurrentReactContext();
    }

    @Test
    public void pageSwitchModuleSendsAPageToTheWebPageTheHornRuleNames() throws Exception {
        // the Horn key "mrn_dg" holds the rules
        app.getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit().putString("mrn_dg",
                "[{\"activity\":{\"src\":\"dpmer://www.meituan.com/mrn?mrn_biz=gc&mrn_entry=coupon&mrn_component=CouponPage\","
                        + "\"target\":\"dpmer://www.meituan.com/web?url=https%3A%2F%2Fm.example.com%2Fcoupon&title=old\"},"
                        + "\"params\":{\"shopid\":\"shop_id\"}}]").commit();
        // Sets Horn's static appContext to the app; tearDown puts the saved value back.
        hornContext().set(null, app);
        // a new start: its Doraemon task sets MRN up and loads the rules
        AppStart.settle();
        new DoraemonInit().init(app);
        // The rules load asynchronously, so the test idles until getConfigData is non-null.
        AppStart.idleUntil(() -> MRNDownGradeConfig.getConfigData() != null);

        MRNDownGradeModule pageSwitch = (MRNDownGradeModule) openPage().getCatalystInstance().getNativeModule("MRNPageSwitch");
        // shopid is a double, as JS numbers arrive. The rule's params map shopid to shop_id, and
        // the url below holds 7 for 7.0.
        JavaOnlyMap params = JavaOnlyMap.of("mrn_biz", "gc", "mrn_entry", "coupon", "mrn_component", "CouponPage", "shopid", 7.0);
        ReadableArray result = pageSwitch.checkDowngrade("dpmer://www.meituan.com/mrn", params);

        // The result holds the target's base address, a map with its url and its query string as
        // qs, and a boolean.
        assertEquals(3, result.size());
        assertEquals("dpmer://www.meituan.com/web", result.getString(0));
        Uri web = Uri.parse(result.getMap(1).getString("url"));
        assertEquals("m.example.com", web.getHost());
        // Comes from the rule's params: the page's shopid is added to the web url as shop_id.
        assertEquals("7", web.getQueryParameter("shop_id"));
        // title=old comes from the target address's own query, returned under qs.
        assertEquals("old", result.getMap(1).getMap("qs").getString("title"));
        assertTrue(result.getBoolean(2));
        // a page no rule names is not switched
        assertEquals(0, pageSwitch.checkDowngrade("dpmer://www.meituan.com/mrn", JavaOnlyMap.of("mrn_biz", "gc", "mrn_entry", "shop")).size());
    }

    @Test
    public void pageSwitchModuleMatchesARuleByTheBizAndEntryOfThePageInFront() throws Exception {
        ConfigData rule = new ConfigData();
        rule.activity = new ConfigData.ConfigUrl();
        rule.activity.src = "dpmer://www.meituan.com/mrn?mrn_biz=gc&mrn_entry=shop";
        rule.activity.target = "dpmer://www.meituan.com/shop?id=1";
        MRNDownGradeModule pageSwitch = (MRNDownGradeModule) openPage().getCatalystInstance().getNativeModule("MRNPageSwitch");
        // The rule is set after the page is open, and the call below still finds it.
        MRNDownGradeConfig.setConfigDatas(Arrays.asList(rule));

        // the page's JS names neither biz nor entry: they are the page's own (bundle rn_gc_shop, biz gc)
        ReadableArray result = pageSwitch.checkDowngrade("dpmer://www.meituan.com/mrn", new JavaOnlyMap());

        assertEquals(3, result.size());
        // Only the target's scheme, host and path; ?id=1 is not part of element 0.
        assertEquals("dpmer://www.meituan.com/shop", result.getString(0));
    }

    @Test
    public void pageUIManagerMakesMRNSwitchAndListViews() throws Exception {
        ReactContext context = openPage();
        ViewManagerRegistry views = context.getNativeModule(UIManagerModule.class).getViewManagerRegistry_DO_NOT_USE();
        // A themed context on the page's activity, which the view managers are given to create
        // views.
        ThemedReactContext themed = new ThemedReactContext((com.facebook.react.bridge.ReactApplicationContext) context, controller.get());

        ViewManager switchManager = views.get("MRNSwitchView");
        SwitchView switchView = (SwitchView) switchManager.createView(themed, new JSResponderHandler());
        // disabled true sets the switch's alpha to 0.3, the value checked next.
        switchManager.updateProperties(switchView, new ReactStylesDiffMap(JavaOnlyMap.of("disabled", true)));
        assertEquals(0.3f, switchView.getAlpha(), 0.001f);

        assertTrue(views.get("ListView").createView(themed, new JSResponderHandler()) instanceof MRNListView);
        assertTrue(views.get("ListItemView").createView(themed, new JSResponderHandler()) instanceof MRNListItemView);
    }

    @Test
    public void listPulledDownPastItsHeaderAsksThePageToRefreshUntilThePageSaysItIsDone() throws Exception {
        ReactContext context = openPage();
        UIManagerModule ui = context.getNativeModule(UIManagerModule.class);
        ViewManager manager = ui.getViewManagerRegistry_DO_NOT_USE().get("ListView");
        MRNListView list = (MRNListView) manager.createView(
                new ThemedReactContext((com.facebook.react.bridge.ReactApplicationContext) context, controller.get()), new JSResponderHandler());
        // Id 7 is the view tag the event carries, so the expected entry reads "7 onPullRefresh".
        list.setId(7);
        manager.updateProperties(list, new ReactStylesDiffMap(JavaOnlyMap.of("enablePullRefresh", true)));
        // Measured and laid out at 480 by 800, so the touch moves act on a sized view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> sent = new ArrayList<>();
        // Records each dispatched event as "tag name".
        ui.getEventDispatcher().addListener(event -> sent.add(event.getViewTag() + " " + event.getEventName()));

        // a short pull goes back without asking
        pull(list, 40);
        assertFalse(list.isRefreshing());
        // A 700 px pull goes past the header, so the list starts refreshing and dispatches exactly
        // one onPullRefresh.
        pull(list, 700);
        assertTrue(list.isRefreshing());
        assertEquals(Arrays.asList("7 onPullRefresh"), sent);

        // Setting refreshing to false from JS ends the refresh.
        manager.updateProperties(list, new ReactStylesDiffMap(JavaOnlyMap.of("refreshing", false)));
        assertFalse(list.isRefreshing());
    }

    @Test
    public void listWhoseRefreshPropsJsDropsStopsRefreshingAndPulling() throws Exception {
        ReactContext context = openPage();
        ViewManager manager = context.getNativeModule(UIManagerModule.class).getViewManagerRegistry_DO_NOT_USE().get("ListView");
        MRNListView list = (MRNListView) manager.createView(
                new ThemedReactContext((com.facebook.react.bridge.ReactApplicationContext) context, controller.get()), new JSResponderHandler());
        manager.updateProperties(list, new ReactStylesDiffMap(JavaOnlyMap.of("enablePullRefresh", true)));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        pull(list, 700);
        assertTrue(list.isRefreshing());

        // JS leaves both props out: React Native hands the setters null
        manager.updateProperties(list, new ReactStylesDiffMap(JavaOnlyMap.of("refreshing", null, "enablePullRefresh", null)));
        // Null refreshing ends the refresh. Null enablePullRefresh turns pulling off, so the next
        // 700 px pull starts no refresh.
        assertFalse(list.isRefreshing());
        pull(list, 700);
        assertFalse(list.isRefreshing());
    }

    /**
     * One downward drag: down at y 100, a move to half the distance, a move to the full distance,
     * then up there. For toY 700, the moves reach y 450 and 800.
     */
    private static void pull(View view, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100 + toY / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 100 + toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 100 + toY, 0));
    }

    /**
     * Horn's private static appContext, made accessible. get and set are passed null because the
     * field is static.
     */
    private static Field hornContext() throws NoSuchFieldException {
        Field field = Horn.class.getDeclaredField("appContext");
        field.setAccessible(true);
        return field;
    }
}
