/*
 * Runs the enhanced web container's asyncInit on the Robolectric Application. It checks that
 * EhCore reports initialised, the app key is "dpmerchant" and the "eh.show" bridge method
 * dispatches to EnhanceShowJsHandler. The app's own start has already run the task, so setUp
 * strips the "eh." entries from JsEventDispatcher's method map and clears EhCore's static state.
 * tearDown restores the full map saved beforehand.
 */
package com.dianping.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dianping.base.app.MerApplication;
import com.dianping.titans.js.JsEventDispatcher;
import com.meituan.android.aurora.AppStart;
import com.sankuai.ehcore.EhCore;
import com.sankuai.ehcore.bridge.knb.EnhanceShowJsHandler;
import com.sankuai.ehcore.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The enhanced web container's start-up task, run on the app as AppInitUnions runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MerEHCoreInitTest {
    private HashMap<String, String> savedMethods;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // The copy is taken before the "eh." entries are removed, so it holds the map as the app's
        // start left it.
        savedMethods = new HashMap<>(methods());
        // The app's start ran the task already: back to before it.
        methods().keySet().removeIf(method -> method.startsWith("eh."));
        setStatic("initialized", false);
        setStatic("callback", null);
        setStatic("appContext", null);
    }

    @After
    public void tearDown() throws Exception {
        // Clearing first, then refilling, also drops any entry the test added that was not in the
        // saved map.
        methods().clear();
        methods().putAll(savedMethods);
        setStatic("initialized", false);
        setStatic("callback", null);
        setStatic("appContext", null);
    }

    /**
     * Reads the dispatcher's private static method-to-class map. The cast is unchecked, so a map
     * of other types would fail only on use.
     */
    @SuppressWarnings("unchecked")
    private static HashMap<String, String> methods() throws Exception {
        Field field = JsEventDispatcher.class.getDeclaredField("METHOD_CLASS_MAP");
        field.setAccessible(true);
        return (HashMap<String, String>) field.get(null);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = EhCore.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void asyncInitStartsTheContainerAndRegistersItsBridgeMethods() {
        // Holds only because setUp reset the initialized flag.
        assertFalse(EhCore.isInitialized());
        new MerEHCoMerreInit().asyncInit((MerApplication) RuntimeEnvironment.getApplication());

        assertTrue(EhCore.isInitialized());
        assertEquals("dpmerchant", AppUtils.getAppKey());
        assertEquals(EnhanceShowJsHandler.class,
                JsEventDispatcher.create(null, "js://_?method=eh.show&args={}&callbackId=1").getClass());
    }
}
