/*
 * Tests FmpConfigProvider against a config cached in CIP storage and a value placed in Horn's
 * cache preferences. setUp points Horn at the Robolectric application and remembers its previous
 * context. tearDown empties both sources, calls getInstance again and idles the main looper, turns
 * prefetch back on and restores Horn's context last. Values that reach the provider through Horn
 * apply only after the main looper has run.
 */
package com.dianping.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dianping.base.app.MerApplication;
import com.dianping.prenetwork.PrefetchManager;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The FMP settings DoraemonInit hands to Doraemon: read from the cached config, then switched by
 * the Horn pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class FmpConfigProviderTest {

    /**
     * The CIP storage key holding the cached FMP config as JSON.
     */
    private static final String CIP_KEY = "CIP_KEY_DPER_MRN_ANDROID_FMP";

    /**
     * The Horn key whose cached JSON value the provider reads.
     */
    private static final String HORN_KEY = "mrn_fmp_android_dpmerchant";

    private MerApplication app;
    private Object savedHornContext;

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        // Saved before Horn.init replaces it, and written back last in tearDown.
        savedHornContext = hornContext().get(null);
        Horn.init(app);
    }

    private static Field hornContext() throws NoSuchFieldException {
        Field field = Horn.class.getDeclaredField("appContext");
        field.setAccessible(true);
        return field;
    }

    /** The preferences the Horn stand-in answers from (those of the app it was set up with). */
    private static SharedPreferences hornCache() throws Exception {
        return ((Context) hornContext().get(null)).getSharedPreferences("horn_cache", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        // commit writes synchronously, so the removal is done before the provider is touched
        // again.
        hornCache().edit().remove(HORN_KEY).commit();
        MRNCIPStorageCenter.setString(app, CIP_KEY, "");
        FmpConfigProvider.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        PrefetchManager.setEnabled(true);
        hornContext().set(null, savedHornContext);
    }

    @Test
    public void cachedConfigAndHornPushesApply() throws Exception {
        // The cached config turns the SDK on and lists two blacklisted pages; the Horn value turns
        // network prefetch off.
        MRNCIPStorageCenter.setString(app, CIP_KEY, "{\"enableSDK\":true,\"pageBlacklist\":[\"rn_a\",\"rn_b\"]}");
        hornCache().edit().putString(HORN_KEY, "{\"prefetch_network\":false}").commit();

        FmpConfigProvider provider = FmpConfigProvider.getInstance();

        // Checked before the looper runs, so these results come from the cached config alone.
        assertTrue(provider.enableFmpMonitor("any"));
        assertEquals(Arrays.asList("rn_a", "rn_b"), provider.getFmpPageBlackList());
        // Runs the Horn callbacks posted to the main looper; the pushed values apply only after
        // this.
        shadowOf(Looper.getMainLooper()).idle();
        // the Horn switch turns network prefetch off; no pushed FMP config turns monitoring off
        assertFalse(PrefetchManager.getInstance().isEnabled());
        assertFalse(provider.enableFmpMonitor("any"));
    }
}
