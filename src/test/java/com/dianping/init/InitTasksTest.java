/*
 * Runs single start-up tasks directly on the Robolectric application and asserts the state each
 * one leaves: the code log config, saved debug domains, the monitor debug flag, environment
 * storage and the debug window, the metrics config, the image loader, the service loader and the
 * network's foreground status. setUp records the mapi debug agent's domains, the monitor debug
 * flag, the app's flags and two log levels. tearDown writes these back and clears the environment
 * preferences so the debug and release tests cannot see each other's net value.
 */
package com.dianping.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dianping.base.app.MerApplication;
import com.dianping.base.app.MerMApiDebug;
import com.dianping.codelog.CodeLogConfig;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.debug.utils.DebugWindowUtils;
import com.dianping.util.Logger;
import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.dianping.monitor.impl.BaseMonitorService;
import com.meituan.android.cipstorage.m;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.config.MetricsConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The start-up tasks as AuroraBootstrap runs them: each task's init/asyncInit on the manifest's
 * Application, checked by what it sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class InitTasksTest {

    private MerApplication app;
    /**
     * The app's mapi_debug service; its domains are saved and restored only when it is a
     * MerMApiDebug.
     */
    private Object mapiDebug;
    private String savedMapiDomain;
    private String savedOneDomain;
    private boolean savedMonitorDebug;
    private int savedFlags;
    private int savedLoggerLevel;
    private int savedLogLevel;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        app = (MerApplication) RuntimeEnvironment.getApplication();
        mapiDebug = app.getService("mapi_debug");
        if (mapiDebug instanceof MerMApiDebug) {
            savedMapiDomain = ((MerMApiDebug) mapiDebug).mapiDomain();
            savedOneDomain = ((MerMApiDebug) mapiDebug).oneDebugDomain();
        }
        savedMonitorDebug = BaseMonitorService.DEBUG;
        savedFlags = app.getApplicationInfo().flags;
        savedLoggerLevel = Logger.minLevel;
        savedLogLevel = com.dianping.util.Log.LEVEL;
    }

    @After
    public void tearDown() {
        if (mapiDebug instanceof MerMApiDebug) {
            ((MerMApiDebug) mapiDebug).setMapiDomain(savedMapiDomain);
            ((MerMApiDebug) mapiDebug).setOneDebugDomain(savedOneDomain);
        }
        BaseMonitorService.DEBUG = savedMonitorDebug;
        app.getApplicationInfo().flags = savedFlags;
        m.a(app, "com.dianping.mapidebugagent", 2).c();
        Logger.minLevel = savedLoggerLevel;
        com.dianping.util.Log.LEVEL = savedLogLevel;
        m.a(app, "environment", 2).c();
        // Clears the old preferences file that the environment tests fill with a net value.
        app.getSharedPreferences("environment", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void codeLogInitConfiguresTheCodeLogWithTheAppsId() throws Exception {
        // The code log starts once per process: run the task on a code log not yet started, then
        // put back what other tests had.
        Field initializedField = NovaCodeLog.class.getDeclaredField("initialized");
        Field configField = NovaCodeLog.class.getDeclaredField("config");
        Field appendersField = NovaCodeLog.class.getDeclaredField("appenders");
        initializedField.setAccessible(true);
        configField.setAccessible(true);
        appendersField.setAccessible(true);
        // The AtomicBoolean object is kept, so its value can be reset later without another
        // reflective write.
        AtomicBoolean initialized = (AtomicBoolean) initializedField.get(null);
        boolean wasInitialized = initialized.get();
        Object oldConfig = configField.get(null);
        List<?> appenders = (List<?>) appendersField.get(null);
        // A copy, because the live list is emptied and refilled in place in the finally block.
        List<Object> oldAppenders = new ArrayList<>(appenders);
        // Marking the log as not started lets asyncInit configure it again.
        initialized.set(false);
        try {
            new CodeLogInit().asyncInit(app);

            CodeLogConfig config = NovaCodeLog.getConfig();
            assertNotNull(config);
            assertEquals("3", config.getAppId());
            JSONObject env = config.getEnvInfo();
            assertTrue(env.has("appVersion"));
        } finally {
            initialized.set(wasInitialized);
            configField.set(null, oldConfig);
            // The same list object is emptied and refilled, so holders of the list keep seeing it;
            // the cast is needed because List<?> cannot take addAll of Objects.
            appenders.clear();
            @SuppressWarnings("unchecked") List<Object> restore = (List<Object>) appenders;
            restore.addAll(oldAppenders);
        }
    }

    @Test
    public void mapiDebugInitPutsTheSavedDomainsBackOnDebugBuilds() {
        // The debug flag is set first; the test expects the saved domains to come back on a debug
        // build.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        m storage = m.a(app, "com.dianping.mapidebugagent", 2);
        storage.a("setMapiDomain", "http://127.0.0.1:8081/");
        storage.a("setOneDebugDomain", "http://127.0.0.1:8082/");

        // The agent is read from the app after init, and it must report both domains exactly as
        // they were saved.
        new MapiDebugInit().init(app);

        MerMApiDebug agent = (MerMApiDebug) app.getService("mapi_debug");
        assertEquals("http://127.0.0.1:8081/", agent.mapiDomain());
        assertEquals("http://127.0.0.1:8082/", agent.oneDebugDomain());
    }

    @Test
    public void catEnvInitTurnsOnTheMonitorsDebugOnlyOnDebugBuilds() {
        // Starting from false makes the first assertion show that a release build leaves the flag
        // off rather than finding it already on.
        BaseMonitorService.DEBUG = false;
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        new CatEnvInit().init(app);
        assertEquals(false, BaseMonitorService.DEBUG);

        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        new CatEnvInit().init(app);
        assertTrue(BaseMonitorService.DEBUG);
    }

    @Test
    public void environmentInitMovesTheOldEnvironmentInAndOpensTheDebugWindowOnDebugBuilds() {
        // An install from before the move: the app's start found no old environment and set its own.
        app.getSharedPreferences("cips_environment", Context.MODE_PRIVATE).edit().clear().commit();
        // The old preferences file holds beta; the assertions expect it copied into the CIP
        // environment storage with migrate-environment set to true.
        app.getSharedPreferences("environment", Context.MODE_PRIVATE).edit().putString("net", "beta").commit();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

        new EnvironmentInit().init(app);

        CIPStorageCenter environment = CIPStorageCenter.getInstance(app, "environment", 2);
        assertEquals("beta", environment.getString("net", null));
        assertTrue(environment.getBoolean("migrate-environment", false));
        assertTrue(DebugWindowUtils.isDebugWindowEnabled());
    }

    @Test
    public void environmentInitForcesTheProductNetworkOnReleaseBuilds() {
        // beta is written first so the assertion shows that a release build overrides it with
        // product.
        app.getSharedPreferences("environment", Context.MODE_PRIVATE).edit().putString("net", "beta").commit();
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;

        new EnvironmentInit().init(app);

        assertEquals("product", CIPStorageCenter.getInstance(app, "environment", 2).getString("net", null));
        assertEquals(false, DebugWindowUtils.isDebugWindowEnabled());
    }

    @Test
    public void metricsInitStartsMetricsWithTheAppsTokenAndStartInfo() throws Exception {
        // A release build, so the config is expected to carry the release token.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;

        new MetricsInit().init(app);

        MetricsConfig config = Metrics.getInstance().getConfig();
        assertEquals(app.getTokenRelease(), config.getToken());
        // The start info is a JSON string that must hold a StartInfo entry.
        JSONObject startInfo = new JSONObject(config.getStartInfo());
        assertTrue(startInfo.has("StartInfo"));
        assertEquals(app.city().id(), config.getCityId());
        assertNotNull(Metrics.getInstance().getContext());
    }

    @Test
    public void imageLoaderInitStartsTheImageLoaderWithItsDiskCacheInTheAppsCache() {
        // The loader is one for the run, started by the first app of the run.
        if (ImageLoader.getInstance().isInited()) {
            // Destroyed first so that init starts the loader anew for this test's app.
            ImageLoader.getInstance().destroy();
        }
        new ImageLoaderInit().init(app);
        try {
            assertTrue(ImageLoader.getInstance().isInited());
            assertEquals(app.getCacheDir().getAbsolutePath(),
                    ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath());
        } finally {
            // Destroyed again so that later tests do not find a loader bound to this cache
            // directory.
            ImageLoader.getInstance().destroy();
        }
    }

    @Test
    public void serviceLoaderInitLoadsTheServiceTable() throws Exception {
        new ServiceLoaderInit().init(app);
        // Polls up to 200 times every 10 ms, about two seconds, because loading may finish on
        // another thread; the assertion below fails if it never does.
        for (int i = 0; i < 200 && !ServiceLoader.isInitialized(); i++) {
            Thread.sleep(10);
        }
        assertTrue(ServiceLoader.isInitialized());
        assertTrue(!ServiceLoader.getServices().isEmpty());
    }

    @Test
    public void lifeCycleInitTellsTheNetworkWhenTheAppComesToTheForegroundAndLeavesIt() {
        // The network's status before the test, put back in the finally block.
        boolean wasBackground = NVGlobal.clientStatus() == NVGlobal.CLIENT_BACKGROUND;
        try {
            // Starting in the background means the foreground assertion shows that the lifecycle
            // callbacks changed the status.
            NVGlobal.setBackgroundMode(true);
            new LifeCycleInit().init(app);

            // setup drives the activity through create, start and resume, after which the network
            // must report the foreground.
            ActivityController<android.app.Activity> screen = Robolectric.buildActivity(android.app.Activity.class).setup();
            assertEquals(NVGlobal.CLIENT_FOREGROUND, NVGlobal.clientStatus());

            // With no other activity started, pause and stop must send the status back to the
            // background.
            screen.pause().stop();
            assertEquals(NVGlobal.CLIENT_BACKGROUND, NVGlobal.clientStatus());
            screen.destroy();
        } finally {
            NVGlobal.setBackgroundMode(wasBackground);
        }
    }
}
