/*
 * Tests UpdateHelper.checkUpdate against app config that MerchantApiServer serves. setUp clears
 * the UpdateHelper singleton, points the network at the server, and writes a versionName one major
 * version above the running app, along with a note and a download page. Each test first calls
 * refreshConfig so the ConfigService holds that config. It then runs checkUpdate on a plain
 * Activity and inspects the latest AlertDialog. tearDown clears the singleton again, so a later
 * test builds it with its own ConfigService.
 */
package com.dianping.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dianping.base.app.DPApplication;
import com.dianping.configservice.ConfigService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The update check reads the newest version from the app config the server gives: a newer version
 * offers the update with its note, and the confirm button opens the download page; an expired
 * version leaves no way to decline.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    private MerchantApiServer server;
    private ConfigService config;
    private String newer;

    @Before
    public void setUp() throws Exception {
        forgetUpdateHelper(); // AboutActivity and SettingsActivity make it with an earlier app's ConfigService
        DPApplication app = (DPApplication) RuntimeEnvironment.getApplication();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        config = app.configService();
        // This assumes the first dot-separated part of the running version is an integer; parseInt
        // throws otherwise.
        String[] current = Environment.versionName().split("\\.");
        // Bumping only the major part gives a version that is always higher: for example "3.12.1"
        // becomes "4.0".
        newer = (Integer.parseInt(current[0]) + 1) + ".0";
        // These entries sit in the server's state and reach the app only when
        // ConfigService.refresh fetches them.
        server.state().appConfig.put("versionName", newer);
        server.state().appConfig.put("versionNote", "修复了打印小票的问题");
        server.state().appConfig.put("downPageUrl", "https://m.merchant.example/app/download");
    }

    @After
    public void tearDown() throws Exception {
        forgetUpdateHelper();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    /** UpdateHelper is one for the run and keeps the ConfigService it was first made with. */
    private static void forgetUpdateHelper() throws Exception {
        // _instance is a private static field, so it is reached by reflection.
        Field f = UpdateHelper.class.getDeclaredField("_instance");
        f.setAccessible(true);
        // The target is null because the field is static. Clearing it means the next
        // UpdateHelper.instance(config) call does not find the helper an earlier test stored
        // there.
        f.set(null, null);
    }

    @Test
    public void aNewerVersionIsOfferedAndItsPageOpened() throws Exception {
        refreshConfig();
        // A bare activity is enough to host the dialog, and its shadow records the page that the
        // confirm button starts.
        Activity about = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateHelper.instance(config).checkUpdate(about);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("修复了打印小票的问题", shadowOf(dialog).getMessage().toString());
        // A visible negative button means this offer can be declined.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper lets the click handler start the download page before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();

        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://m.merchant.example/app/download", page.getDataString());
    }

    @Test
    public void anExpiredVersionCannotBeDeclined() throws Exception {
        // Marking the offered version itself as expired turns the same offer into one that must be
        // taken.
        server.state().appConfig.put("expiredVersionName", newer);
        refreshConfig();
        Activity about = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateHelper.instance(config).checkUpdate(about);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    /**
     * refresh fetches asynchronously, so this polls for up to 20 seconds until the config's
     * versionName equals the one setUp wrote. The closing assert fails the test if that never
     * happens.
     */
    private void refreshConfig() throws InterruptedException {
        config.refresh();
        long end = System.currentTimeMillis() + 20000;
        while (!newer.equals(config.getConfig().optString("versionName")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(newer, config.getConfig().optString("versionName"));
    }
}
