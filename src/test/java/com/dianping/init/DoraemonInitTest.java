/*
 * Runs the Doraemon start-up tasks on the Robolectric application and checks what they leave in
 * the SDK's globals. setUp copies every static non-final field of the GLOBALS classes, plus the
 * prefetch manager's provider and the SDK environment, so tearDown can write them back after each
 * test. The first test reads the environment and calls the prenetwork getAppInfo method through
 * MCMethodManager. The second binds the main process's IPC service into a simulated pool process
 * and catches the page start on a replaced diagnose tool. The third checks the date values the
 * prefetch provider computes.
 */
package com.dianping.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.IBinder;

import com.dianping.base.app.MerApplication;
import com.dianping.prenetwork.PrefetchManager;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.doraemon.sdk.process.MCMiniAppBaseUI;
import com.meituan.doraemon.sdk.process.MCProcessManager;
import com.meituan.doraemon.sdk.process.ipc.IIPCEventHandler;
import com.meituan.doraemon.sdk.process.ipc.MCIPCBaseService;
import com.meituan.hotel.android.hplus.diagnoseTool.DefaultDiagnoseTool;
import com.meituan.doraemon.api.basic.IMCMethodInvokeCallback;
import com.meituan.doraemon.api.basic.MCMethodManager;
import com.meituan.doraemon.sdk.MCEnviroment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.meituan.android.mrn.engine.MRNLauncher;
import com.meituan.android.mrn.engine.MTReactLauncher;
import com.meituan.android.time.SntpClock;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Doraemon start-up tasks as AppInitUnions runs them on the Application: the SDK's
 * environment and providers, the prefetch manager's provider, and a Doraemon API answering
 * through its native bridge; in a debug build, a pool page's start handed to the main process's
 * diagnose tool.
 */
@RunWith(RobolectricTestRunner.class)
public class DoraemonInitTest {

    private MerApplication app;
    /**
     * PrefetchManager's instance field "provider" as found before the test; the init calls in
     * these tests may replace it, so tearDown puts this one back.
     */
    private Object savedProvider;
    private Object savedEnv;
    /**
     * Whether the SDK environment was already started before the test; tearDown compares it with
     * the state afterwards to tell whether this test started it.
     */
    private boolean savedInitialized;
    /** The start-up's process-wide state that later tests read: network, clock and MRN launcher. */
    private static final Class<?>[] GLOBALS = {NVGlobal.class, SntpClock.class, MRNLauncher.class, MTReactLauncher.class};
    /**
     * Each static non-final field of GLOBALS, mapped to its value before the test.
     */
    private final Map<Field, Object> savedGlobals = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        savedProvider = field(PrefetchManager.class, "provider").get(PrefetchManager.getInstance());
        // iEnv is static, so get(null) reads it without an instance.
        savedEnv = field(MCEnviroment.class, "iEnv").get(null);
        savedInitialized = MCEnviroment.isInitialized();
        for (Class<?> type : GLOBALS) {
            for (Field f : type.getDeclaredFields()) {
                // Only static, non-final fields are kept: Field.set on a static final field
                // throws, and instance fields have no single value to save.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    // setAccessible lets private fields be read here and written again in
                    // tearDown.
                    f.setAccessible(true);
                    savedGlobals.put(f, f.get(null));
                }
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // True only when this test moved the SDK from not started to started, which is the case
        // where a clock sync may still be pending.
        boolean started = MCEnviroment.isInitialized() && !savedInitialized;
        field(PrefetchManager.class, "provider").set(PrefetchManager.getInstance(), savedProvider);
        field(MCEnviroment.class, "iEnv").set(null, savedEnv);
        MCEnviroment.setInitialized(savedInitialized);
        // The SDK syncs the clock on a pool thread: let it start before the clock is put back.
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms for at most 5000 ms, and is skipped at once when started is false; a
        // sync that never sets appContext only costs the full wait and does not fail the test.
        while (started && field(SntpClock.class, "appContext").get(null) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The globals are written back last, after the wait, so values the pool thread set during
        // the test are overwritten as well.
        for (Map.Entry<Field, Object> saved : savedGlobals.entrySet()) {
            saved.getKey().set(null, saved.getValue());
        }
    }

    /**
     * Looks up a field of any visibility and opens it for get and set; getDeclaredField searches
     * only that exact class, not its superclasses, and throws NoSuchFieldException otherwise.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void initSetsUpDoraemonAndItsApiAnswers() throws Exception {
        new DoraemonInit().init(app);
        // Runs the work the init posted to the main looper before the environment is checked.
        ShadowLooper.idleMainLooper();

        assertTrue(MCEnviroment.isInitialized());
        assertEquals("dpmerchant_android", MCEnviroment.getAppName());
        assertEquals(3, MCEnviroment.getAppCatId());
        assertNotNull(MCEnviroment.getAccountProvider());

        // The callback may run on a later looper turn, so results are kept in references and read
        // after idling.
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
        // The first argument is assertNotNull's message: if no answer arrived, the failure's code
        // and text are shown.
        assertNotNull(failure.get(), answer.get());
        // The message is the whole answer, so a wrong appId shows what came back; the expected 3
        // is the same number as the category id checked above.
        assertEquals(answer.get().toString(), 3, answer.get().getInt("appId"));
        assertEquals(app.getPackageName(), answer.get().getString("package"));
    }

    @Test
    public void debugBuildHandsAPoolPagesStartToTheMainProcessDiagnoseTool() throws Exception {
        AppStart.settle();
        final AtomicReference<String> started = new AtomicReference<>();
        Object savedTool = ReflectionHelpers.getStaticField(DefaultDiagnoseTool.class, "instance");
        // A copy, because the manager's list is live and grows during init; the finally block
        // trims it back to these handlers.
        List<IIPCEventHandler> savedHandlers = new ArrayList<>(MCProcessManager.getInstance().getEventHandlers());
        AtomicInteger main = ReflectionHelpers.getStaticField(MCProcessManager.class, "isMainProcess");
        AtomicInteger mini = ReflectionHelpers.getStaticField(MCProcessManager.class, "isMiniProcess");
        int savedMain = main.get();
        int savedMini = mini.get();
        Object savedConnection = ReflectionHelpers.getField(MCProcessManager.getInstance(), "mMiniProcessConnection");
        // The application flags are changed below to mark a debug build and are restored in the
        // finally block.
        int savedFlags = app.getApplicationInfo().flags;
        // The finally block turns the network interceptor's mocking off and stops this server.
        MerchantApiServer server = new MerchantApiServer().start().useAsAppMockServer();
        ActivityController<? extends Activity> page = null;
        try {
            // a debug build's start: the main process takes the diagnose events of its pool processes
            app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            new DoraemonInit().init(app);
            ShadowLooper.idleMainLooper();
            // Installed after init and the looper run, so this recorder is the instance in place
            // when the page starts; it keeps the name passed to onPageStart.
            ReflectionHelpers.setStaticField(DefaultDiagnoseTool.class, "instance", new DefaultDiagnoseTool() {
                @Override
                public void onPageStart(String pageName) {
                    started.set(pageName);
                }
            });
            // the main process's IPC service, as a pool process binds it
            Intent bind = new Intent(app, MCIPCBaseService.MCIPCService.class);
            // Creates the service and takes its binder; registering it on the shadow application
            // makes a later bindService for that component receive this binder within the same
            // JVM.
            IBinder binder = Robolectric.buildService(MCIPCBaseService.MCIPCService.class, bind).create().get().onBind(bind);
            shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), binder);

            // now in a pool process, where the entry sends the mini-app
            main.set(1);
            mini.set(0);
            ReflectionHelpers.setField(MCProcessManager.getInstance(), "mMiniProcessConnection", null);
            // The launch intent's data carries the mini-app URI; the assertion expects the
            // diagnose tool to get that full URI as the page name.
            page = Robolectric.buildActivity(MCMiniAppBaseUI.MCMiniAppUI1.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://doraemon?miniappid=shopcard"))).setup();
            // Runs the loopers until the recorder holds a value, since the start reaches it
            // through the bound IPC service.
            AppStart.idleUntil(() -> started.get() != null);
            assertEquals("dpmer://doraemon?miniappid=shopcard", started.get());
        } finally {
            // page stays null if setup threw, so only a page that was built is torn down.
            if (page != null) {
                page.pause().stop().destroy();
            }
            main.set(savedMain);
            mini.set(savedMini);
            ReflectionHelpers.setField(MCProcessManager.getInstance(), "mMiniProcessConnection", savedConnection);
            app.getApplicationInfo().flags = savedFlags;
            // retainAll drops any handler added during the test while keeping those present
            // before; it cannot bring back one that was removed.
            MCProcessManager.getInstance().getEventHandlers().retainAll(savedHandlers);
            ReflectionHelpers.setStaticField(DefaultDiagnoseTool.class, "instance", savedTool);
            RxNVNetworkMockInterceptor.instance().mock(false, false);
            server.stop();
        }
    }

    @Test
    public void preNetworkInitGivesThePrefetchManagerTheDoraemonProvider() {
        // asyncInit is called directly on the test thread, so the provider is in place when it
        // returns.
        new PreNetworkInit().asyncInit(app);

        long now = System.currentTimeMillis();
        // latest30Days is two comma-separated millisecond times; their difference must be 30 days,
        // 2,592,000,000 ms, within one minute.
        String range = PrefetchManager.getInstance().getProviderValue("latest30Days");
        String[] parts = range.split(",");
        assertEquals(2, parts.length);
        assertEquals(30L * 24 * 3600 * 1000, Long.parseLong(parts[1]) - Long.parseLong(parts[0]), 60000L);
        // date_-1 is a single timestamp; it is expected to be now minus 86,400,000 ms, within one
        // minute of drift between the call and now.
        long yesterday = Long.parseLong(PrefetchManager.getInstance().getProviderValue("date_-1"));
        assertEquals(now - 24L * 3600 * 1000, yesterday, 60000L);
    }
}
