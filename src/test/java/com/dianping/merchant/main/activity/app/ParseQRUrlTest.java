/*
 * Opens the QR address screen directly with a scanned address URL-encoded into "qrurl". setUp lets
 * the app's startup finish and gives the account service an edper so the screen runs as signed in,
 * and tearDown logs out. An outside https address first raises a confirmation dialog with the
 * address as its message and starts nothing; only the positive button starts a view of it, sets
 * RESULT_OK and finishes the screen. A dpmer link is started straight away and the screen
 * finishes.
 */
package com.dianping.merchant.main.activity.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dianping.base.app.DPApplication;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QR address screen (dpmer://parseqrurl), opened by the scanner of a signed-in merchant with
 * the scanned address encoded in "qrurl": the app's own dpmer links open at once; any other address is shown and
 * opened only once the user agrees.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseQRUrlTest {

    @Before
    public void setUp() throws Exception {
        // Startup work must be done before the account service is touched.
        AppStart.settle();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    private static ParseQRUrlActivity open(String scanned) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://parseqrurl"));
        // The address is URL-encoded with UTF-8, so its query characters such as & and = survive
        // inside the extra; the checks below expect the screen to show and open it decoded.
        intent.putExtra("qrurl", URLEncoder.encode(scanned, "utf-8"));
        assertEquals(ParseQRUrlActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(ParseQRUrlActivity.class, intent).setup().get();
    }

    @Test
    public void anOutsideAddressOpensOnceTheUserAgrees() throws Exception {
        ParseQRUrlActivity screen = open("https://www.merchant.example/verify?code=1&shop=2");
        // Nothing may be started before the user agrees.
        assertNull(shadowOf(screen).getNextStartedActivity());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否打开此链接", shadowOf(ask).getTitle().toString());
        assertEquals("https://www.merchant.example/verify?code=1&shop=2", shadowOf(ask).getMessage().toString());

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("https://www.merchant.example/verify?code=1&shop=2"), opened.getData());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theAppsOwnLinkOpensAtOnce() throws Exception {
        ParseQRUrlActivity screen = open("dpmer://verifyrecord?shopid=5");
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://verifyrecord?shopid=5"), opened.getData());
        assertTrue(screen.isFinishing());
    }
}
