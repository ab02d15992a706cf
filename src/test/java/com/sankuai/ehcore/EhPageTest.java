/*
 * Starts the EH core through MerEHCoreInit against a Horn config written straight into the
 * horn_cache preferences, then opens web screens by deep link and inspects their view trees. setUp
 * copies the JS method map and Horn's static context, clears that context, writes a whitelist,
 * blacklist and skeleton for two addresses, starts the core and signs a merchant in. tearDown
 * undoes these in turn: logout, method map restored, cache cleared and the Horn config re-read,
 * the saved context put back, and EhCore's static initialized, callback and appContext reset so
 * the next test's init runs again.
 */
package com.sankuai.ehcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.base.web.ui.NovaTitansActivity;
import com.dianping.dppos.R;
import com.dianping.init.MerEHCoreInit;
import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.js.PageCalls;
import com.meituan.android.common.horn.Horn;
import com.sankuai.ehcore.debug.DebugSwitch;
import com.sankuai.ehcore.horn.HornConfig2;
import com.sankuai.ehcore.module.core.EHPageRegistry;
import com.sankuai.ehcore.module.core.EHViewGroup;
import com.sankuai.ehcore.skeleton.view.EHShimmerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

/**
 * The EH core started by the app's start-up task with its Horn config: a page the config lists
 * opens as an enhanced page under its skeleton, one it blocks opens as a plain web page.
 */
@RunWith(RobolectricTestRunner.class)
public class EhPageTest {
    /**
     * In the whitelist with ab 100, and the only address given a skeleton.
     */
    private static final String LISTED = "http://127.0.0.1/shop/eh.html";
    /**
     * Listed in the whitelist too, but also in the blacklist; the test expects such a page to open
     * without an EH page.
     */
    private static final String BLOCKED = "http://127.0.0.1/shop/blocked.html";

    private HashMap<String, String> savedMethods;
    private Object savedHornContext;

    @Before
    public void setUp() throws Exception {
        // A copy, because tearDown clears the live static map and refills it from this one.
        savedMethods = new HashMap<>(methods());
        // Horn keeps the first Application it is given for the whole run: it reads this test's app
        savedHornContext = hornContext().get(null);
        hornContext().set(null, null);
        // commit rather than apply, so the config is on disk before the core's init below reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit()
                .putString("eh_horn_config", "{\"whitelist\":[{\"url\":\"" + LISTED + "\",\"ab\":100},{\"url\":\"" + BLOCKED
                        + "\"}],\"blacklist\":[\"" + BLOCKED + "\"],\"skeletons\":[{\"url\":\"" + LISTED
                        + "\",\"content\":{\"type\":1,\"data\":\"AAUUE\"}}]}")
                .commit();
        // The cast holds only while the test application is a MerApplication; with another
        // application class it throws ClassCastException.
        new MerEHCoreInit().asyncInit((MerApplication) RuntimeEnvironment.getApplication());
        // the merchant's web screens open for a signed-in merchant only
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() throws Exception {
        DPApplication.instance().accountService().logout();
        methods().clear();
        methods().putAll(savedMethods);
        RuntimeEnvironment.getApplication().getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit().clear()
                .commit();
        // Re-reads the Horn config now that the cache is empty, so this test's config does not
        // carry into the next test.
        HornConfig2.getInstance().init(RuntimeEnvironment.getApplication(), false);
        hornContext().set(null, savedHornContext);
        // EhCore keeps its start state in static fields; initialized goes back to false and the
        // others to null so the next setUp's init is not taken as already done.
        for (String name : new String[] {"initialized", "callback", "appContext"}) {
            Field field = EhCore.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, "initialized".equals(name) ? Boolean.FALSE : null);
        }
    }

    /**
     * get(null) and set(null, ...) work on this field because appContext is static.
     */
    private static Field hornContext() throws Exception {
        Field field = Horn.class.getDeclaredField("appContext");
        field.setAccessible(true);
        return field;
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> methods() throws Exception {
        Field field = JsEventDispatcher.class.getDeclaredField("METHOD_CLASS_MAP");
        field.setAccessible(true);
        return (HashMap<String, String>) field.get(null);
    }

    private static boolean holds(ViewGroup group, Class<?> type) {
        return find(group, type) != null;
    }

    /**
     * Depth-first search in child order returning the first view of the type, or null; the group
     * passed in is not itself checked.
     */
    private static View find(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = type.isInstance(child) ? child : child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ActivityController<NovaTitansActivity> open(String page) {
        // Uri.encode keeps the whole page address, with its colon and slashes, as the single url
        // parameter value.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url=" + Uri.encode(page)));
        return Robolectric.buildActivity(NovaTitansActivity.class, intent).setup();
    }

    @Test
    public void listedPageOpensAsEnhancedPageAndBlockedOneDoesNot() {
        ActivityController<NovaTitansActivity> listed = open(LISTED);
        // The registry holds an EH page only for activities opened as enhanced pages; the blocked
        // page below gets none.
        assertNotNull(EHPageRegistry.getPage(listed.get()));
        View page = listed.get().mNovaTitansFragment.getView();
        assertTrue(page instanceof EHViewGroup);
        // the page's skeleton from its config covers it while it loads
        assertTrue(holds((ViewGroup) page, EHShimmerView.class));
        listed.destroy();

        ActivityController<NovaTitansActivity> blocked = open(BLOCKED);
        assertNull(EHPageRegistry.getPage(blocked.get()));
        blocked.destroy();
    }

    @Test
    public void ehWebScreenShowsTheEnhancedPageOfTheUrlInItsLink() {
        // the link carries the page's address, with its own query, after its other parameters
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://ehweb?title=shop&url=" + LISTED + "?p=1"));
        ActivityController<EHBaseKNBWebActivity> screen = Robolectric.buildActivity(EHBaseKNBWebActivity.class, intent).setup();
        assertNotNull(EHPageRegistry.getPage(screen.get()));
        ViewGroup content = (ViewGroup) screen.get().findViewById(android.R.id.content);
        // On this screen the enhanced view is the first child of the activity's content, while on
        // the web screen it is the fragment's own view.
        assertTrue(content.getChildAt(0) instanceof EHViewGroup);
        screen.destroy();
    }

    @Test
    public void thePagesShowCallTakesTheSkeletonOff() throws Exception {
        ActivityController<NovaTitansActivity> listed = open(LISTED);
        ViewGroup page = (ViewGroup) listed.get().mNovaTitansFragment.getView();
        assertTrue(holds(page, EHShimmerView.class));

        WebView webView = (WebView) find(page, WebView.class);
        // Sends eh.show from the page with callback id 7; the answer is then read back under the
        // same id to see the call was handled.
        PageCalls.request(webView, "eh.show", "{}", "7");
        assertEquals("success", PageCalls.answer(webView, "window.DPApp.callback", "7").getString("status"));
        // the skeleton stays its least time, then fades out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(holds(page, EHShimmerView.class));
        listed.destroy();
    }

    @Test
    public void theOfflineDebugFileGivesEnhancedPagesTheLogWindowButton() throws Exception {
        // the debug file is named after the app's version, on the device's storage
        File debugFile = new File(Environment.getExternalStorageDirectory(), "10666888");
        // createNewFile returns false when the file already exists, so a file left behind by an
        // earlier run fails here instead of letting the test pass for the wrong reason.
        assertTrue(debugFile.createNewFile());
        Field initialized = DebugSwitch.class.getDeclaredField("initialized");
        Field offline = DebugSwitch.class.getDeclaredField("offlineDebugOpen");
        initialized.setAccessible(true);
        offline.setAccessible(true);
        // DebugSwitch is a singleton shared by the run; both fields are saved so the finally block
        // can restore them for later tests.
        Object wasInitialized = initialized.get(DebugSwitch.getInstance());
        Object wasOpen = offline.get(DebugSwitch.getInstance());
        try {
            // Clearing DebugSwitch's flag and EhCore's own flag lets the init below run its start
            // and look for the debug file again.
            initialized.set(DebugSwitch.getInstance(), false);
            Field started = EhCore.class.getDeclaredField("initialized");
            started.setAccessible(true);
            started.set(null, false);
            new MerEHCoreInit().asyncInit((MerApplication) RuntimeEnvironment.getApplication());
            // Debug mode is switched on off the test thread, so this polls every 20 ms for up to
            // 10 s; the assertion after it fails if it never turns on.
            long end = System.currentTimeMillis() + 10000;
            while (!DebugSwitch.getInstance().isDebugEnabled() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(DebugSwitch.getInstance().isDebugEnabled());

            ActivityController<NovaTitansActivity> listed = open(LISTED);
            ViewGroup page = (ViewGroup) listed.get().mNovaTitansFragment.getView();
            View button = null;
            // Only direct children of the page are searched, and the last TextView with the
            // matching text wins.
            for (int i = 0; i < page.getChildCount(); i++) {
                if (page.getChildAt(i) instanceof TextView && "EH 调试窗口".contentEquals(((TextView) page.getChildAt(i)).getText())) {
                    button = page.getChildAt(i);
                }
            }
            // If no child matched, button is still null and this click throws, failing the test.
            button.performClick();
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.debug_tv_log));
            ShadowDialog.getLatestDialog().dismiss();
            listed.destroy();
        } finally {
            // Runs even when an assertion fails, so the file and the switch state do not leak into
            // later tests; EhCore's flag is reset by tearDown.
            debugFile.delete();
            offline.set(DebugSwitch.getInstance(), wasOpen);
            initialized.set(DebugSwitch.getInstance(), wasInitialized);
        }
    }
}
