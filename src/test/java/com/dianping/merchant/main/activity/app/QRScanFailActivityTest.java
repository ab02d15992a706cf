/*
 * Opens the failed-scan page with a fixed errormsg and checks that it is shown in the message
 * view. setUp lets startup finish and signs in a minimal MerchantAccount (shop 1, shop account 1,
 * an edper), and tearDown logs out. Each test then clicks one button and checks that the page
 * finishes with the result code the scanner acts on.
 */
package com.dianping.merchant.main.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The failed-scan page (dpmer://qrfail, opened for a result with the scanner's errormsg): it shows
 * why, "scan again" closes it with no result so scanning goes on, and "go home" answers OK so the
 * scanner closes as well.
 */
@RunWith(RobolectricTestRunner.class)
public class QRScanFailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // The page is reached only with a signed-in account, so one is put in place before each
        // test.
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", 1).putInt("ShopAccountId", 1).putString("Edper", "signed-in").generate());
    }

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    private QRScanFailActivity open() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://qrfail"));
        // The message is shown word for word in R.id.message.
        intent.putExtra("errormsg", "该二维码不是团购券");
        assertEquals(QRScanFailActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(QRScanFailActivity.class, intent).setup().get();
    }

    @Test
    public void showsWhyAndGoingHomeAnswersOk() {
        QRScanFailActivity page = open();
        assertEquals("该二维码不是团购券", ((TextView) page.findViewById(R.id.message)).getText().toString());

        page.findViewById(R.id.go_home).performClick();

        assertTrue(page.isFinishing());
        // RESULT_OK tells the scanner to close as well.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void scanningAgainAnswersNothing() {
        QRScanFailActivity page = open();

        page.findViewById(R.id.scan_again).performClick();

        assertTrue(page.isFinishing());
        // RESULT_CANCELED is also what an activity reports when it never calls setResult, so
        // scanning simply continues.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }
}
