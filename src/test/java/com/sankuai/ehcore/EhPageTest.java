package com.sankuai.ehcore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.base.web.ui.NovaTitansActivity;
import com.dianping.init.MerEHCoreInit;
import com.dianping.titans.js.JsEventDispatcher;
import com.meituan.android.common.horn.Horn;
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

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The EH core started by the app's start-up task with its Horn config: a page the config lists
 * opens as an enhanced page under its skeleton, one it blocks opens as a plain web page.
 */
@RunWith(RobolectricTestRunner.class)
public class EhPageTest {
    private static final String LISTED = "http://127.0.0.1/shop/eh.html";
    private static final String BLOCKED = "http://127.0.0.1/shop/blocked.html";

    private HashMap<String, String> savedMethods;
    private Object savedHornContext;

    @Before
    public void setUp() throws Exception {
        savedMethods = new HashMap<>(methods());
        // Horn keeps the first Application it is given for the whole run: it reads this test's app
        savedHornContext = hornContext().get(null);
        hornContext().set(null, null);
        RuntimeEnvironment.getApplication().getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit()
                .putString("eh_horn_config", "{\"whitelist\":[{\"url\":\"" + LISTED + "\",\"ab\":100},{\"url\":\"" + BLOCKED
                        + "\"}],\"blacklist\":[\"" + BLOCKED + "\"],\"skeletons\":[{\"url\":\"" + LISTED
                        + "\",\"content\":{\"type\":1,\"data\":\"AAUUE\"}}]}")
                .commit();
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
        HornConfig2.getInstance().init(RuntimeEnvironment.getApplication(), false);
        hornContext().set(null, savedHornContext);
        for (String name : new String[] {"initialized", "callback", "appContext"}) {
            Field field = EhCore.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, "initialized".equals(name) ? Boolean.FALSE : null);
        }
    }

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
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child) || child instanceof ViewGroup && holds((ViewGroup) child, type)) {
                return true;
            }
        }
        return false;
    }

    private static ActivityController<NovaTitansActivity> open(String page) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url=" + Uri.encode(page)));
        return Robolectric.buildActivity(NovaTitansActivity.class, intent).setup();
    }

    @Test
    public void listedPageOpensAsEnhancedPageAndBlockedOneDoesNot() {
        ActivityController<NovaTitansActivity> listed = open(LISTED);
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
        assertTrue(content.getChildAt(0) instanceof EHViewGroup);
        screen.destroy();
    }
}
