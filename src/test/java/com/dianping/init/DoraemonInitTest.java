package com.dianping.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dianping.base.app.MerApplication;
import com.dianping.prenetwork.PrefetchManager;
import com.meituan.doraemon.api.basic.IMCMethodInvokeCallback;
import com.meituan.doraemon.api.basic.MCMethodManager;
import com.meituan.doraemon.sdk.MCEnviroment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.mrn.engine.MRNLauncher;
import com.meituan.android.mrn.engine.MTReactLauncher;
import com.meituan.android.time.SntpClock;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Doraemon start-up tasks as AppInitUnions runs them on the Application: the SDK's
 * environment and providers, the prefetch manager's provider, and a Doraemon API answering
 * through its native bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class DoraemonInitTest {

    private MerApplication app;
    private Object savedProvider;
    private Object savedEnv;
    private boolean savedInitialized;
    /** The start-up's process-wide state that later tests read: network, clock and MRN launcher. */
    private static final Class<?>[] GLOBALS = {NVGlobal.class, SntpClock.class, MRNLauncher.class, MTReactLauncher.class};
    private final Map<Field, Object> savedGlobals = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        savedProvider = field(PrefetchManager.class, "provider").get(PrefetchManager.getInstance());
        savedEnv = field(MCEnviroment.class, "iEnv").get(null);
        savedInitialized = MCEnviroment.isInitialized();
        for (Class<?> type : GLOBALS) {
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    savedGlobals.put(f, f.get(null));
                }
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        boolean started = MCEnviroment.isInitialized() && !savedInitialized;
        field(PrefetchManager.class, "provider").set(PrefetchManager.getInstance(), savedProvider);
        field(MCEnviroment.class, "iEnv").set(null, savedEnv);
        MCEnviroment.setInitialized(savedInitialized);
        // The SDK syncs the clock on a pool thread: let it start before the clock is put back.
        long end = System.currentTimeMillis() + 5000;
        while (started && field(SntpClock.class, "appContext").get(null) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        for (Map.Entry<Field, Object> saved : savedGlobals.entrySet()) {
            saved.getKey().set(null, saved.getValue());
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void initSetsUpDoraemonAndItsApiAnswers() throws Exception {
        new DoraemonInit().init(app);
        ShadowLooper.idleMainLooper();

        assertTrue(MCEnviroment.isInitialized());
        assertEquals("dpmerchant_android", MCEnviroment.getAppName());
        assertEquals(3, MCEnviroment.getAppCatId());
        assertNotNull(MCEnviroment.getAccountProvider());

        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        final AtomicReference<String> failure = new AtomicReference<>();
        MCMethodManager.createInstance("prenetwork").invoke("getAppInfo", new JSONObject(),
                new IMCMethodInvokeCallback() {
                    @Override
                    public void success(JSONObject result) {
                        answer.set(result);
                    }

                    @Override
                    public void fail(int code, String msg) {
                        failure.set(code + " " + msg);
                    }
                });
        ShadowLooper.idleMainLooper();
        assertNotNull(failure.get(), answer.get());
        assertEquals(answer.get().toString(), 3, answer.get().getInt("appId"));
        assertEquals(app.getPackageName(), answer.get().getString("package"));
    }

    @Test
    public void preNetworkInitGivesThePrefetchManagerTheDoraemonProvider() {
        new PreNetworkInit().asyncInit(app);

        long now = System.currentTimeMillis();
        String range = PrefetchManager.getInstance().getProviderValue("latest30Days");
        String[] parts = range.split(",");
        assertEquals(2, parts.length);
        assertEquals(30L * 24 * 3600 * 1000, Long.parseLong(parts[1]) - Long.parseLong(parts[0]), 60000L);
        long yesterday = Long.parseLong(PrefetchManager.getInstance().getProviderValue("date_-1"));
        assertEquals(now - 24L * 3600 * 1000, yesterday, 60000L);
    }
}
