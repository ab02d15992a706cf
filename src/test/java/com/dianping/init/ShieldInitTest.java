/*
 * Runs the Shield start-up tasks on the Robolectric Application and checks the Shield singletons
 * they configure, along with the preload settings they read from Horn's "horn_cache" preferences.
 * setUp saves every singleton value either task changes and clears Horn's kept context. tearDown
 * writes all of them back and empties the Horn cache. The first test runs ShieldInit and
 * MerShieldInit in turn with the same config and expects the same result from both. The second
 * test checks how asyncInit treats unparsable and partial config.
 */
package com.dianping.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dianping.base.app.MerApplication;
import com.dianping.init.base.BaseInit;
import com.dianping.jla.shield.monitor.ShieldMerchantMonitor;
import com.dianping.shield.MerPageContainerThemeCreator;
import com.dianping.shield.MerPortalBridgeCreator;
import com.dianping.shield.ShieldMerchantRuntimeImpl;
import com.dianping.shield.bridge.PortalBridgeCreator;
import com.dianping.shield.bridge.ShieldLogger;
import com.dianping.shield.component.utils.PageContainerThemeCreator;
import com.dianping.shield.component.utils.PageContainerThemeManager;
import com.dianping.shield.dynamic.preload.DynamicPreloadInterface;
import com.dianping.shield.dynamic.preload.DynamicPreloadMananger;
import com.dianping.shield.env.ShieldEnvironment;
import com.dianping.shield.framework.ShieldPlatformCustomization;
import com.dianping.shield.monitor.ShieldMonitorInterface;
import com.dianping.shield.preload.ShieldPreloadManager;
import com.dianping.shield.runtime.ShieldRuntimeInterface;
import com.dianping.widget.LoadingView;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.common.horn.Horn;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Shield start-up tasks (ShieldInit, which AppInitUnions runs, and its twin MerShieldInit) set
 * up the platform for merchant pages and take the preload switches from Horn.
 */
@RunWith(RobolectricTestRunner.class)
public class ShieldInitTest {

    private MerApplication app;
    /**
     * Values read in setUp and written back in tearDown, one for each setting the tasks change.
     */
    private int appId;
    private boolean debug;
    private ShieldLogger logger;
    private ShieldMonitorInterface monitor;
    private PageContainerThemeCreator theme;
    private PortalBridgeCreator bridgeCreator;
    private ShieldRuntimeInterface runtime;
    private DynamicPreloadInterface preloadInterface;
    private boolean dynamicEnable;
    private List<String> bizs;
    private List<String> blackList;
    private Application preloadApp;
    private boolean preloadEnable;

    private Field hornContext;
    private Object savedHornContext;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        app = (MerApplication) RuntimeEnvironment.getApplication();
        // Horn keeps the first context it is given; the tasks' Horn.init must reach this test's app.
        hornContext = Horn.class.getDeclaredField("appContext");
        hornContext.setAccessible(true);
        // Saved, so tearDown can hand Horn back the context it had before this test.
        savedHornContext = hornContext.get(null);
        hornContext.set(null, null);
        appId = ShieldPlatformCustomization.INSTANCE.getAppID();
        debug = ShieldEnvironment.INSTANCE.getDebug();
        logger = ShieldEnvironment.INSTANCE.getShieldLogger();
        monitor = ShieldEnvironment.INSTANCE.getMonitorInterfaceImpl();
        theme = PageContainerThemeManager.INSTANCE.getPageContainerThemeCreator();
        bridgeCreator = ShieldPlatformCustomization.INSTANCE.getPortalBridgeCreator();
        runtime = ShieldPlatformCustomization.INSTANCE.getShieldRunTimeImpl();
        preloadInterface = DynamicPreloadMananger.INSTANCE.getPreloadInterface();
        dynamicEnable = DynamicPreloadMananger.INSTANCE.getPreloadEnable();
        bizs = DynamicPreloadMananger.INSTANCE.getPreloadBizs();
        blackList = DynamicPreloadMananger.INSTANCE.getBlackList();
        preloadApp = ShieldPreloadManager.INSTANCE.getApplication();
        preloadEnable = ShieldPreloadManager.INSTANCE.getEnable();
    }

    @After
    public void tearDown() throws Exception {
        hornContext.set(null, savedHornContext);
        // init is used to restore both the app id and the debug flag, as they are set together.
        ShieldPlatformCustomization.INSTANCE.init(appId, debug);
        ShieldEnvironment.INSTANCE.setShieldLogger(logger);
        ShieldEnvironment.INSTANCE.setMonitorInterfaceImpl(monitor);
        PageContainerThemeManager.INSTANCE.init(theme);
        ShieldPlatformCustomization.INSTANCE.setPortalBridgeCreator(bridgeCreator);
        ShieldPlatformCustomization.INSTANCE.initShieldRunTimeImpl(runtime);
        DynamicPreloadMananger.INSTANCE.setPreloadInterface(preloadInterface);
        DynamicPreloadMananger.INSTANCE.setPreloadEnable(dynamicEnable);
        DynamicPreloadMananger.INSTANCE.setPreloadBizs(bizs);
        DynamicPreloadMananger.INSTANCE.setBlackList(blackList);
        ShieldPreloadManager.INSTANCE.setApplication(preloadApp);
        ShieldPreloadManager.INSTANCE.setEnable(preloadEnable);
        // Clears the whole Horn cache, not just the two keys this test writes.
        app.getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Puts the Shield and dynamic preload configs under their Horn keys. commit makes them
     * readable before the task runs.
     */
    private void horn(String shieldConfig, String dynamicConfig) {
        app.getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit()
                .putString("shield_preload_dpmerchant", shieldConfig)
                .putString("dynamic_preload_merchant", dynamicConfig)
                .commit();
    }

    @Test
    public void shieldTasksSetUpThePlatformAndTakeThePreloadSwitchesFromHorn() {
        for (BaseInit task : Arrays.asList(new ShieldInit(), new MerShieldInit())) {
            // Reset on each pass, so the blacklist checked later comes from the task just run and
            // not from the previous task.
            DynamicPreloadMananger.INSTANCE.setBlackList(Collections.<String>emptyList());
            // Preload on, two bizs, and biz-b blacklisted.
            horn("{\"enablePreload\":true}", "{\"MRNPreloadBizs\":[\"biz-a\",\"biz-b\"],\"BlackList\":[\"biz-b\"]}");

            task.init(app);
            // init comes before asyncInit, as at start-up. Idling the main looper then runs
            // whatever the tasks posted to it.
            task.asyncInit(app);
            ShadowLooper.idleMainLooper();

            // Both tasks must set Shield's app id to 3.
            assertEquals(3, ShieldPlatformCustomization.INSTANCE.getAppID());
            assertTrue(ShieldPlatformCustomization.INSTANCE.getPortalBridgeCreator() instanceof MerPortalBridgeCreator);
            PageContainerThemeCreator themeCreator = PageContainerThemeManager.INSTANCE.getPageContainerThemeCreator();
            assertTrue(themeCreator instanceof MerPageContainerThemeCreator);
            assertTrue(themeCreator.getLoadingCreator().loadingView() instanceof LoadingView);
            ShieldRuntimeInterface runtime = ShieldPlatformCustomization.INSTANCE.getShieldRunTimeImpl();
            assertTrue(runtime instanceof ShieldMerchantRuntimeImpl);
            // The merchant runtime object also serves as the dynamic preload interface.
            assertSame(runtime, DynamicPreloadMananger.INSTANCE.getPreloadInterface());
            assertTrue(ShieldEnvironment.INSTANCE.getMonitorInterfaceImpl() instanceof ShieldMerchantMonitor);

            assertSame(app, ShieldPreloadManager.INSTANCE.getApplication());
            assertTrue(ShieldPreloadManager.INSTANCE.getEnable());
            assertEquals(Arrays.asList("biz-a", "biz-b"), DynamicPreloadMananger.INSTANCE.getPreloadBizs());
            // The blacklist is taken from the config as given, so biz-b is both in the biz list
            // and blacklisted.
            assertEquals(Collections.singletonList("biz-b"), DynamicPreloadMananger.INSTANCE.getBlackList());
        }
    }

    @Test
    public void aConfigWithoutBlackListKeepsTheOldOneAndABadSwitchTurnsPreloadOff() {
        ShieldInit task = new ShieldInit();
        // Values set beforehand, so the test can tell which ones the task overwrote.
        DynamicPreloadMananger.INSTANCE.setBlackList(Collections.singletonList("old"));
        DynamicPreloadMananger.INSTANCE.setPreloadEnable(true);
        ShieldPreloadManager.INSTANCE.setEnable(true);
        // The Shield config is not JSON. The dynamic config has bizs but no BlackList.
        horn("not json", "{\"MRNPreloadBizs\":[\"biz-c\"]}");

        task.asyncInit(app);
        ShadowLooper.idleMainLooper();

        // An unparsable Shield switch turns preload off, even though it was on.
        assertFalse(ShieldPreloadManager.INSTANCE.getEnable());
        assertEquals(Collections.singletonList("biz-c"), DynamicPreloadMananger.INSTANCE.getPreloadBizs());
        // Without a BlackList in the config, the old blacklist stays.
        assertEquals(Collections.singletonList("old"), DynamicPreloadMananger.INSTANCE.getBlackList());
        // The dynamic preload switch stays on while its config is present.
        assertTrue(DynamicPreloadMananger.INSTANCE.getPreloadEnable());

        // With the cache empty there is no dynamic config at all, and asyncInit turns dynamic
        // preload off.
        app.getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit().clear().commit();
        task.asyncInit(app);
        ShadowLooper.idleMainLooper();
        assertFalse(DynamicPreloadMananger.INSTANCE.getPreloadEnable());
    }
}
