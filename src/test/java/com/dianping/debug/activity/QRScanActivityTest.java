package com.dianping.debug.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The debug screen's QR scan (dpmer://qrscan): a scanned web address is handed to the screen that
 * parses QR addresses (dpmer://parseqrurl).
 */
@RunWith(RobolectricTestRunner.class)
public class QRScanActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        shadowOf(DPApplication.instance()).grantPermissions(Manifest.permission.CAMERA);
        // the debug screen is for a signed-in user (signed out, it opens the login page first)
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void aScannedAddressGoesToTheQrAddressScreen() throws Exception {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://debug"))).setup().get();
        debug.findViewById(R.id.qrButton).performClick();
        Intent scan = shadowOf(debug).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://qrscan"), scan.getData());
        ResolveInfo screen = DPApplication.instance().getPackageManager().resolveActivity(scan, 0);
        assertEquals(QRScanActivity.class.getName(), screen.activityInfo.name);

        QRScanActivity qr = Robolectric.buildActivity(QRScanActivity.class, scan).setup().get();
        assertTrue(qr.findViewById(R.id.scan_viewfinder_view).isShown());
        qr.onDecoded(new Result("https://www.merchant.example/verify?code=1", null, null, BarcodeFormat.QR_CODE));

        Intent next = shadowOf(qr).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://parseqrurl"), next.getData());
        assertEquals("https://www.merchant.example/verify?code=1", URLDecoder.decode(next.getStringExtra("qrurl"), "utf-8"));
    }
}
