package com.dianping.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.utils.UpdateHelperV2;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About (dpmer://about, from the settings): the screen shows the app's version, and its
 * "version update" row checks the update server (the stand-in), offering the newer version it
 * holds, or nothing when the app is current.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static final String APP = "dpmerchant_android";

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        // Gives the account service an edper value before any update check runs.
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        // What the app's start-up does (init/AppUpdateInit); its first check finds nothing here.
        UpdateHelperV2.getInstance().init(DPApplication.instance());
        // Waiting for the start-up check keeps it from overlapping a test's own check and from
        // being counted as one.
        waitFor(() -> server.hits("/appupdate/check") == 1);
    }

    @After
    public void tearDown() throws Exception {
        // The helper is one for the whole run: a check that finds no version forgets this one.
        server.state().releaseAppVersion(APP, null);
        // The count is taken before the extra check, so the wait below sees this check and not an
        // earlier one.
        int hits = server.hits("/appupdate/check");
        UpdateHelperV2.getInstance().fetchVersionInfo(null);
        waitFor(() -> server.hits("/appupdate/check") > hits);
        // needUpdate turning false shows the helper has taken in the answer that holds no version.
        waitFor(() -> !UpdateHelperV2.getInstance().needUpdate());
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls every 10 ms for up to 20 seconds and idles the main looper each round so posted
        // callbacks run. On timeout it returns quietly and leaves the following assertions to
        // fail.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AboutActivity open() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://about"));
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheVersionAndOffersTheNewerOne() throws Exception {
        // Version 2 is above version 1, which the last test treats as current, so the check should
        // offer it with these notes.
        server.state().releaseAppVersion(APP, new MerchantApiState.AppVersion(2, "修复了若干问题", "http://127.0.0.1:1/app.apk", false));
        AboutActivity about = open();
        assertEquals("点评管家 V1.0", ((TextView) about.findViewById(R.id.app_name_version)).getText().toString());

        about.findViewById(R.id.version_update).performClick();
        // A progress dialog shows first. Once the latest dialog is no longer a ProgressDialog, the
        // offer has replaced it.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        assertTrue(offer.isShowing());
        assertEquals("修复了若干问题", shadowOf(offer).getMessage().toString());
        assertTrue(UpdateHelperV2.getInstance().needUpdate());
        assertEquals(2, UpdateHelperV2.getInstance().getVersionInfo().currentVersion);
    }

    @Test
    public void aForcedUpdateCannotBeDeclined() throws Exception {
        server.state().releaseAppVersion(APP, new MerchantApiState.AppVersion(3, "必须更新", "http://127.0.0.1:1/app.apk", true));
        AboutActivity about = open();

        about.findViewById(R.id.version_update).performClick();
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        assertEquals("必须更新", shadowOf(offer).getMessage().toString());
        // A forced update leaves the positive button visible and hides the negative one, so the
        // offer can't be declined.
        assertTrue(offer.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE);
        assertFalse(offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void offersNothingWhenTheAppIsCurrent() throws Exception {
        server.state().releaseAppVersion(APP, new MerchantApiState.AppVersion(1, "当前版本", "http://127.0.0.1:1/app.apk", false));
        AboutActivity about = open();
        // Counting hits here lets the test tell its own check apart from the one setUp waited for.
        int hits = server.hits("/appupdate/check");

        about.findViewById(R.id.version_update).performClick();
        // No offer dialog comes when the app is current. The version info that the answer fills in
        // is what shows the check has finished.
        waitFor(() -> UpdateHelperV2.getInstance().getVersionInfo() != null);

        assertTrue(server.hits("/appupdate/check") > hits);
        assertEquals(1, UpdateHelperV2.getInstance().getVersionInfo().currentVersion);
        assertFalse(UpdateHelperV2.getInstance().needUpdate());
        // Only the check's progress dialog was shown, and the answer closed it.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
    }
}
