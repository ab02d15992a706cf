/*
 * Runs the start-up tasks of the Meituan-side modules (crash reporting, network, location, time,
 * FMP, OverWatch, badge, push and screenshot feedback) one at a time on the Robolectric
 * Application, and checks the global state each task leaves behind. The tests share process-wide
 * singletons and static fields. Each test therefore saves what it changes and writes it back in a
 * finally block. Horn-driven tasks get their configuration from values written into Horn's
 * "horn_cache" preferences before the task runs. Tasks that finish on another thread, or post work
 * to the main looper, are awaited with waitFor. The reflection helpers read and reset private
 * fields of the libraries between tests.
 */
package com.dianping.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.dianping.app.DPApplication;
import com.dianping.app.DeviceInfo;
import com.dianping.base.push.pushservice.PreferenceStore;
import com.dianping.base.push.pushservice.Push;
import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.base.push.pushservice.PushEnvironment;
import com.dianping.base.push.pushservice.PushMonitorService;
import com.dianping.app.DpidManager;
import com.dianping.base.app.ActionStoreProvider;
import com.dianping.base.app.MerApplication;
import com.dianping.init.secondary.ScreenShotInit;
import com.dianping.locationservice.impl286.constants.GeoKey;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.meizupush.MeizuPush;
import com.dianping.serviceimpl.account.AccountManager2;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.PushTokenAnswers;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.m;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.fmp.horn.FmpHornConfig;
import com.meituan.android.hplus.overwatch.track.TrackConfig;
import com.meituan.android.hplus.overwatch.track.store.ActionStoreHolder;
import com.meituan.android.screenshot.manager.ScreenShotManager;
import com.meituan.android.screenshot.model.ScreenShotItemModel;
import com.meituan.android.time.SntpClock;
import com.meituan.crashreporter.CrashReporter;
import com.meituan.uuid.GetUUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The meituan modules' start-up tasks as AuroraBootstrap runs them: each task's init/asyncInit on
 * the manifest's Application, checked by what it sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class MeituanInitTasksTest {

    private MerApplication app;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        app = (MerApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Runs after every test on the same store name under which the tunnel test writes its
        // forceTunnel value before NVNetworkInit reads it.
        m.a(app, "com.dianping.mapidebugagent", 2).c();
    }

    /**
     * Polls done for up to 10000 ms, sleeping 10 ms and then running the main looper's due tasks
     * between checks, so that work a background task posts to the main thread can finish. On
     * timeout it returns quietly, and the assertions that follow report the failure.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads a field declared on type itself, not an inherited one, with access checks turned off.
     * Pass null as owner for a static field. A name that type does not declare throws
     * NoSuchFieldException.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Writes a field by reflection under the same rules as field: declared on type itself, with
     * null owner for a static field.
     */
    private static void setField(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Keeps a Horn configuration on the device, where the Horn stand-in answers it from. */
    private void keepHornConfig(String key, String config) throws Exception {
        Horn.init(app);
        // Horn keeps the first context it is given, so the config is written through Horn's own
        // context rather than through app, in case the two differ.
        Context hornContext = (Context) field(Horn.class, null, "appContext");
        // commit rather than apply, so the value is on disk before the task under test reads it.
        hornContext.getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit().putString(key, config).commit();
    }

    /**
     * Removes the key through the same Horn context it was written with, so the next test sees no
     * config.
     */
    private void dropHornConfig(String key) throws Exception {
        Context hornContext = (Context) field(Horn.class, null, "appContext");
        hornContext.getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    @Test
    public void crashReportInitRecordsAnUncaughtCrashWithTheAppsInfo() throws Exception {
        final List<Throwable> passedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        // A recording default handler is installed before init, so the test can check that the
        // handler the task puts in place passes crashes on to the one it found.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            // The reporter is one for the run: the first app's start took it.
            setField(CrashReporter.class, CrashReporter.getInstance(), "context", null);
            new MerCrashReportInit().init(app);

            RuntimeException crash = new IllegalStateException("boom at start");
            // The current default handler, which init may have replaced, is called directly
            // instead of throwing on a thread, so the test stays in control.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            // The crash must reach the earlier handler exactly once, as the same object.
            assertEquals(Collections.singletonList(crash), passedOn);
            File record = new File(app.getFilesDir(), "crashreporter/last_crash.json");
            JSONObject json = new JSONObject(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8));
            assertEquals(app.getTokenRelease(), json.getString("token"));
            assertEquals(app.getAppNameRelease(), json.getString("app"));
            assertEquals(DeviceInfo.getUuid(), json.getString("uuid"));
            assertTrue(json.getString("crash").contains("boom at start"));
            JSONObject extra = new JSONObject(json.getString("extra"));
            // Both sides go through String.valueOf, so a null dpid compares equal to a missing
            // "dpid" key (opt gives null, and both become "null").
            assertEquals(String.valueOf(DpidManager.getInstance().getDpid(false)), String.valueOf(extra.opt("dpid")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
            // Context and config are cleared again afterwards, so a later init on the shared
            // reporter starts from the same empty state as this one.
            setField(CrashReporter.class, CrashReporter.getInstance(), "context", null);
            setField(CrashReporter.class, CrashReporter.getInstance(), "config", null);
        }
    }

    @Test
    public void nvNetworkInitTakesTheSavedTunnelSettingAndTheDpid() throws Exception {
        int savedForceTunnel = NVGlobal.forceTunnel();
        boolean savedDebug = NVGlobal.debug();
        // The tunnel setting 1 is written before init, so the assertion below shows the task took
        // the saved value.
        m.a(app, "com.dianping.mapidebugagent", 2).a("forceTunnel", 1);
        try {
            new NVNetworkInit().init(app);

            assertEquals(1, NVGlobal.forceTunnel());
            assertEquals(app.getAppId(), NVGlobal.appId());
            assertEquals(app.getWsnId(), NVGlobal.source());
            assertEquals(DpidManager.getInstance().getDpid(false), NVGlobal.unionid());
        } finally {
            NVGlobal.setForceTunnel(savedForceTunnel);
            NVGlobal.setDebug(savedDebug);
        }
    }

    @Test
    public void mtLocationInitHandsTheLocationSdkTheAppsKeyAndDevice() {
        String savedKey = GeoKey.getLocateKey();
        int savedAppId = GeoKey.getAppId();
        try {
            // The assertions follow with no waitFor, so the key, app id, channel and uuid must all
            // be set before asyncInit returns.
            new MtLocationInit().asyncInit(app);

            assertEquals(app.getMeituanLocationKey(), GeoKey.getLocateKey());
            assertEquals(app.getAppId(), GeoKey.getAppId());
            assertEquals(app.getMeituanLocationChannel(), LocationUtils.getChannel());
            assertEquals(DeviceInfo.getUuid(), LocationUtils.getUuid());
        } finally {
            GeoKey.init(savedKey, savedAppId);
            // Channel and uuid go back to null rather than to saved values.
            LocationUtils.setChannel(null);
            LocationUtils.setUuid(null);
        }
    }

    @Test
    public void sntpClockInitSetsTheClockToTheTimeServers() throws Exception {
        // The server answers the app's requests, and hits counts the requests it received on a
        // path.
        MerchantApiServer server = new MerchantApiServer().start().useAsAppMockServer();
        final long hour = 3600_000L;
        // The server reports a time one hour (3,600,000 ms) ahead of the device.
        server.state().clockSkewMillis = hour;
        try {
            new SntpClockInit().asyncInit(app);
            // Waits until SntpClock runs more than 3,540,000 ms ahead of the system clock, which
            // is the hour minus a 60 s margin.
            waitFor(() -> SntpClock.currentTimeMillis() - System.currentTimeMillis() > hour - 60_000);

            // Exactly one request to /api/currentms, so the task asks the server only once.
            assertEquals(1, server.hits("/api/currentms"));
            long skew = SntpClock.currentTimeMillis() - System.currentTimeMillis();
            // Passes for any skew from 3,540,001 to 3,659,999 ms.
            assertTrue("skew " + skew, Math.abs(skew - hour) < 60_000);
        } finally {
            // Zeroing the static offset puts SntpClock back in step with the system clock for
            // later tests.
            setField(SntpClock.class, null, "offset", 0L);
            // Turns the network interceptor and debug mode off before stopping the server, so
            // later tests do not send requests to it.
            RxNVNetworkMockInterceptor.instance().mock(false, false);
            NVGlobal.setDebug(false);
            server.stop();
        }
    }

    @Test
    public void fmpInitTurnsFmpOnFromItsHornSwitchAndKeepsIt() throws Exception {
        keepHornConfig("android_fmp_toggle_mta", "{\"sdkEnable\":true,\"catReportToggle\":true}");
        try {
            // Clears the initialized flag, so FmpHornConfig takes the config again even though the
            // app's own start already set it up.
            setField(FmpHornConfig.class, null, "initialized", false);
            new FmpInit().init(app);
            waitFor(() -> FmpHornConfig.sdkEnable);

            assertTrue(FmpHornConfig.sdkEnable);
            assertTrue(FmpHornConfig.catReportToggle);
            // The raw Horn config is kept word for word under "app_horn" in the "fmp_android" CIP
            // store.
            assertEquals("{\"sdkEnable\":true,\"catReportToggle\":true}",
                    CIPStorageCenter.getInstance(app, "fmp_android", 1).getString("app_horn", ""));
        } finally {
            dropHornConfig("android_fmp_toggle_mta");
            FmpHornConfig.sdkEnable = false;
            FmpHornConfig.catReportToggle = false;
            // Resets the flags and the initialized marker so other tests see FMP as not set up.
            setField(FmpHornConfig.class, null, "initialized", false);
        }
    }

    @Test
    public void overWatchInitTracksThePagesAndUrlsItsHornConfigNames() throws Exception {
        // Turns on tracking in strict mode, with one page in the "3" page list and one URL pattern
        // for api.example in the "3" domain list.
        keepHornConfig("jla_overwatch", "{\"enabled\":true,\"strict\":true,"
                + "\"headers\":{\"3\":[\"com.dianping.example.OrderActivity\"]},"
                + "\"domainHeaders\":{\"3\":{\"api.example\":[\"/order/.*\"]}}}");
        TrackConfig track = TrackConfig.getInstance();
        try {
            new OverWatchInit().init(app);
            waitFor(track::isRequestEnabled);

            assertTrue(track.isRequestEnabled());
            assertTrue(track.isMotionEnabled());
            assertEquals(Collections.singletonList("com.dianping.example.OrderActivity"), track.getPageWhitelist());
            assertEquals(Collections.singletonList("/order/.*"), track.getUrlWhitelist().get("api.example"));
            // The holder must hold the very store that ActionStoreProvider hands out, not an equal
            // copy.
            assertSame(ActionStoreProvider.get(), ActionStoreHolder.getStore());
        } finally {
            dropHornConfig("jla_overwatch");
            track.setRequestEnabled(false);
            track.setMotionEnabled(false);
            // Empty mutable collections stand in for the whitelists the config added.
            track.setPageWhitelist(new ArrayList<>());
            track.setUrlWhitelist(new HashMap<>());
            ActionStoreHolder.setStore(null);
        }
    }

    @Test
    public void overWatchInitLeavesTrackingOffWhenItsConfigDisablesIt() throws Exception {
        keepHornConfig("jla_overwatch", "{\"enabled\":false,\"strict\":true}");
        TrackConfig track = TrackConfig.getInstance();
        // Tracking starts out on, so a false result shows the task turned it off rather than
        // leaving a default.
        track.setRequestEnabled(true);
        try {
            new OverWatchInit().init(app);
            waitFor(() -> !track.isRequestEnabled());

            assertFalse(track.isRequestEnabled());
            assertFalse(track.isMotionEnabled());
        } finally {
            dropHornConfig("jla_overwatch");
            track.setRequestEnabled(false);
            ActionStoreHolder.setStore(null);
        }
    }

    @Test
    public void badgeEngineInitKeepsTheDevicesBadge() throws Exception {
        // No wait follows, so the badge record must be written before asyncInit returns.
        new BadgeEngineInit().asyncInit(app);

        String text = app.getSharedPreferences("badge_engine", Context.MODE_PRIVATE).getString("badge", null);
        assertNotNull(text);
        JSONObject badge = new JSONObject(text);
        assertEquals(GetUUID.getInstance().getUUID(app), badge.getString("uuid"));
        assertEquals(DeviceInfo.getChannel(), badge.getString("channel"));
        // not signed in: the signed-out user and no phone
        assertEquals(String.valueOf(app.accountService().id()), badge.getString("userId"));
        assertFalse(badge.has("phone"));
    }

    @Test
    public void pushInitGivesTheDeviceATokenAndUploadsItForTheSignedInAccount() throws Exception {
        MerchantApiServer server = new MerchantApiServer().start().useAsAppMockServer();
        PushTokenAnswers tokens = server.answers(PushTokenAnswers.class);
        // Signs the account service in, so the upload has an account to attach the token to.
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        // the upload reads the token from the account manager, one for the whole run: sign it in too
        m accountStore = (m) field(AccountManager2.class, AccountManager2.getInstance(app), "storage");
        // The previous Edper value, or null if none was kept, so tearDown can restore or remove
        // it.
        String savedEdper = accountStore.b("Edper", (String) null);
        accountStore.a("Edper", "edper-of-shop01");
        // Push keeps its setup in static fields, so all four are saved before init replaces them.
        Context savedContext = Push.appContext;
        PushEnvironment savedEnvironment = Push.environment;
        String savedAppid = Push.appid;
        PushMonitorService savedMonitor = Push.monitor;
        try {
            new PushInit().init(app);
            // The token is read straight after init and must already be non-empty.
            String token = PushConfig.getPushToken(app);
            assertFalse(token.isEmpty());
            // Waits for the pushTokenReported flag in "AppPushInfoRecord", which marks that the
            // upload finished.
            waitFor(() -> m.a(app, "AppPushInfoRecord").b("pushTokenReported", false));

            // The server must have received the same token for this account's Edper.
            assertEquals(token, tokens.tokenOf("edper-of-shop01"));
            // After the upload the token is also kept as pushTokenOld.
            assertEquals(token, m.a(app, "AppPushInfoRecord").b("pushTokenOld", ""));
        } finally {
            RxNVNetworkMockInterceptor.instance().mock(false, false);
            NVGlobal.setDebug(false);
            server.stop();
            DPApplication.instance().accountService().logout();
            // With no earlier Edper the key is removed. Otherwise the old value is written back.
            if (savedEdper == null) {
                accountStore.b("Edper");
            } else {
                accountStore.a("Edper", savedEdper);
            }
            m.a(app, "AppPushInfoRecord").c();
            // The saved push token is set to empty, so a later test does not start with this
            // token.
            PreferenceStore.getInstance(app).putString("pushToken", "");
            Push.appContext = savedContext;
            Push.environment = savedEnvironment;
            Push.appid = savedAppid;
            Push.monitor = savedMonitor;
        }
    }

    @Test
    public void pushLauncherStartsTheVendorChannelTheDeviceHas() throws Exception {
        String manufacturer = Build.MANUFACTURER;
        // The device maker is set to "Meizu" through reflection, since Build.MANUFACTURER is a
        // static final field.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Meizu");
        try {
            PushLauncher.getInstance(app).scheduleLaunch();
            // Advances the main looper's clock by six seconds, so a launch posted with a delay of
            // up to that long runs now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            waitFor(() -> Push.mPushWrapper != null);

            // On a Meizu device the vendor wrapper must be MeizuPush.
            assertTrue(Push.mPushWrapper instanceof MeizuPush);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
            // Clears the wrapper and the PushConfig channel list, so a later launch picks its
            // channel afresh.
            Push.mPushWrapper = null;
            ((List<?>) field(PushConfig.class, null, "channels")).clear();
        }
    }

    @Test
    public void screenShotInitOffersFeedbackOnScreenshotsWhenItsSwitchIsOn() throws Exception {
        // Turns feedback on and sets the page that feedback opens.
        keepHornConfig("screenshot_feedback_switch", "{\"enable\":true,\"feedbackUrl\":\"https://h5.example/feedback\"}");
        // Both storage permissions are granted before init, so the task runs with them in place.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            new ScreenShotInit().init(app);
            // Waits until the manager has its item list, since the task fills it asynchronously.
            waitFor(() -> ScreenShotManager.getInstance().getScreenShotItems() != null);

            assertTrue(m.b(app).b("enableFeedBack", false));
            List<ScreenShotItemModel> items = ScreenShotManager.getInstance().getScreenShotItems();
            // Exactly one screenshot action, the feedback item.
            assertEquals(1, items.size());
            assertEquals("意见反馈", items.get(0).itemText);

            // Clicks the item as if for a screenshot saved at this path.
            items.get(0).listener.onItemClick(items.get(0), "/sdcard/Pictures/Screenshots/shot.png", 0);
            // the app opens web pages in its own web screen (dpmer://web, the page as extra "url")
            Uri opened = Uri.parse(shadowOf(app).getNextStartedActivity().getStringExtra("url"));
            assertEquals("h5.example", opened.getHost());
            // The page's localId parameter is itself a URI, and its url parameter carries the
            // screenshot path.
            assertEquals("/sdcard/Pictures/Screenshots/shot.png",
                    Uri.parse(opened.getQueryParameter("localId")).getQueryParameter("url"));
        } finally {
            dropHornConfig("screenshot_feedback_switch");
            m.b(app).c();
            // Clears the manager's config so the items this test added do not reach later tests.
            setField(ScreenShotManager.class, ScreenShotManager.getInstance(), "config", null);
        }
    }
}
