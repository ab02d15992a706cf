/*
 * Checks how ACTION_VIEW starts are routed and rewritten, under Robolectric: a test starts a URL
 * from a bare activity and reads back the intent that was actually recorded, or calls the gray
 * translator directly. setUp gives each test empty MRN engine singletons, a mock API server and a
 * Horn bound to this test's application. tearDown clears the gray key, re-registers until the gray
 * map is empty, then puts the saved state back. Gray tests write their config straight into the
 * horn_cache preferences, then call register and wait for the URL to be recognized before starting
 * anything.
 */
package com.meituan.doraemon.sdk.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.utils.FileUtil;
import com.meituan.doraemon.sdk.ab.MiniAppEntryGrayHornV2;
import com.meituan.doraemon.sdk.install.MCInstallManager;
import com.meituan.doraemon.sdk.process.MCMiniAppBaseUI;
import com.meituan.doraemon.sdk.process.MiniAppPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The start's route hook (MCLauncher.hookActivity): a mini-app URL started from a screen goes to the
 * container page, and a native entry the gray config hands to a mini-app opens that mini-app.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniAppRouteTest {
    /**
     * Horn cache key that holds the gray entry config; tests write it and tearDown removes it, so
     * no config outlives its test.
     */
    private static final String GRAY_KEY = "doraemon_gray_app_config_3";
    private MerchantApiServer server;
    private Object savedBundles;
    private Object savedInstances;
    private Object savedHornContext;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // Nulling the MRN engines' sInstance fields lets this test's calls build new ones; the old
        // ones are kept for tearDown to put back.
        savedBundles = MiniAppPage.swap(MRNBundleManager.class, null);
        savedInstances = MiniAppPage.swap(MRNInstanceManager.class, null);
        server = new MerchantApiServer().start().useAsAppMockServer();
        // Horn keeps the first Application it is given for the whole run: it reads this test's app
        savedHornContext = hornContext().get(null);
        hornContext().set(null, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Removing the key before register matters: register then reloads an empty config, and the
        // wait below holds until the in-memory gray map has dropped this test's entries.
        RuntimeEnvironment.getApplication().getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit()
                .remove(GRAY_KEY).commit();
        MiniAppEntryGrayHornV2.getInstance().register();
        AppStart.idleUntil(() -> MiniAppEntryGrayHornV2.getInstance().getGrayConfigMap().isEmpty());
        // Horn's context is put back only after that reload, so the reload still reads this test's
        // application, as set in setUp.
        hornContext().set(null, savedHornContext);
        server.stop();
        // Deletes the installed bundle so the next test installs from scratch.
        FileUtil.deleteFileForce(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mrn_bundles/rn_mc_dpmer-tra-dealcheck"));
        MiniAppPage.swap(MRNBundleManager.class, savedBundles);
        MiniAppPage.swap(MRNInstanceManager.class, savedInstances);
    }

    @Test
    public void miniAppUrlStartedFromAScreenGoesStraightToTheContainer() {
        // as the coupon check starts it (ConsumeReceiptUtil)
        Intent started = startFromAScreen("dpmer://doraemon?miniappid=dpmer-tra-dealcheck&mc_component=ReserveCheckPage"
                + "&serialno=123456789012");
        // The mini-app URL lands on the container activity, not on the bare screen's target, and
        // its query survives the reroute.
        assertEquals(MCMiniAppBaseUI.MCMiniAppUI.class.getName(), started.getComponent().getClassName());
        assertEquals("123456789012", started.getData().getQueryParameter("serialno"));
    }

    @Test
    public void grayEntryOpensTheMiniAppConfiguredForIt() throws Exception {
        MiniAppPage.publish(server, "dpmer-tra-dealcheck", "1.2.0");
        AtomicBoolean installed = new AtomicBoolean();
        // as the container installs it (BusinessLauncher)
        MRNBundleManager.createInstance(RuntimeEnvironment.getApplication()).executeWhenBusinessInitialized(() ->
                MCInstallManager.getInstance(RuntimeEnvironment.getApplication()).installMiniApp("dpmer-tra-dealcheck",
                        (code, info) -> installed.set(code == null)));
        AppStart.idleUntil(installed::get);
        RuntimeEnvironment.getApplication().getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit()
                .putString(GRAY_KEY, "{\"gray_min_app_config_dpmer-tra-dealcheck_1\":{\"global\":false,\"enable\":true,"
                        + "\"entry\":\"ReserveCheckPage\",\"urls\":[\"dpmer://tuanverify\"]}}").commit();
        MiniAppEntryGrayHornV2.getInstance().register();
        // register loads the config asynchronously, so the start must wait until the URL is
        // recognized as a gray entry.
        AppStart.idleUntil(() -> MiniAppEntryGrayHornV2.getInstance().checkExistGrayEntryByUrl("dpmer://tuanverify"));
        // Runs the main-looper tasks posted during registration before the start.
        shadowOf(Looper.getMainLooper()).idle();

        // The native URL is rewritten to the container with the configured miniappid and
        // mc_component, and its own serialno is kept.
        Intent started = startFromAScreen("dpmer://tuanverify?serialno=123456789012");
        assertEquals(MCMiniAppBaseUI.MCMiniAppUI.class.getName(), started.getComponent().getClassName());
        Uri data = started.getData();
        assertEquals("dpmer-tra-dealcheck", data.getQueryParameter("miniappid"));
        assertEquals("ReserveCheckPage", data.getQueryParameter("mc_component"));
        assertEquals("123456789012", data.getQueryParameter("serialno"));
    }

    @Test
    public void grayEntryKeepsAnEncodedAmpersandInAParameter() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit()
                .putString(GRAY_KEY, "{\"gray_min_app_config_dpmer-tra-dealcheck_1\":{\"global\":false,\"enable\":true,"
                        + "\"entry\":\"ReserveCheckPage\",\"urls\":[\"dpmer://tuanverify\"]}}").commit();
        MiniAppEntryGrayHornV2.getInstance().register();
        AppStart.idleUntil(() -> MiniAppEntryGrayHornV2.getInstance().checkExistGrayEntryByUrl("dpmer://tuanverify"));

        // remark=A%26B must decode to the single value A&B; if the query were rebuilt from decoded
        // values, the & would split it into remark=A and a stray B parameter.
        Uri data = MiniAppEntryGrayHornV2.getInstance().translateUriToMiniAppUri(Uri.parse("dpmer://tuanverify?remark=A%26B"), false);
        assertEquals("A&B", data.getQueryParameter("remark"));
    }

    private static Field hornContext() throws Exception {
        // appContext is a static field, so get and set take null as their target.
        Field field = Horn.class.getDeclaredField("appContext");
        field.setAccessible(true);
        return field;
    }

    private static Intent startFromAScreen(String url) {
        // A built, set-up activity plays the screen; the intent its shadow records is the one
        // after the start hook has routed it.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        screen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return shadowOf(screen).getNextStartedActivity();
    }
}
