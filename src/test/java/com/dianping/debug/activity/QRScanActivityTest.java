package com.dianping.debug.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.ReceiptAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The debug screen's QR scan (dpmer://qrscan): a scanned web address is handed to the screen that
 * parses QR addresses (dpmer://parseqrurl); a customer's coupon code, known to the server, opens the
 * receipt of its one deal's coupons.
 */
@RunWith(RobolectricTestRunner.class)
public class QRScanActivityTest {

    /** The debug screen is for a signed-in user (signed out, it opens the login page first). */
    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Before
    public void setUp() {
        // Granted before any screen is built; the first test then checks that the viewfinder is
        // shown.
        shadowOf(DPApplication.instance()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void aScannedAddressGoesToTheQrAddressScreen() throws Exception {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://debug"))).setup().get();
        debug.findViewById(R.id.qrButton).performClick();
        Intent scan = shadowOf(debug).getNextStartedActivity();
        // The QR button starts the scan screen by its dpmer address, and the manifest resolves
        // that address to QRScanActivity.
        assertEquals(Uri.parse("dpmer://qrscan"), scan.getData());
        ResolveInfo screen = DPApplication.instance().getPackageManager().resolveActivity(scan, 0);
        assertEquals(QRScanActivity.class.getName(), screen.activityInfo.name);

        QRScanActivity qr = Robolectric.buildActivity(QRScanActivity.class, scan).setup().get();
        assertTrue(qr.findViewById(R.id.scan_viewfinder_view).isShown());
        // Calls the decode callback directly with a QR result carrying the web address.
        qr.onDecoded(new Result("https://www.merchant.example/verify?code=1", null, null, BarcodeFormat.QR_CODE));

        Intent next = shadowOf(qr).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://parseqrurl"), next.getData());
        // The extra is URL-encoded, so it is decoded before the comparison.
        assertEquals("https://www.merchant.example/verify?code=1", URLDecoder.decode(next.getStringExtra("qrurl"), "utf-8"));
    }

    @Test
    public void aScannedCouponCodeOfOneDealOpensItsReceipt() throws Exception {
        ReceiptAnswers.Data data = merchant.server.answers(ReceiptAnswers.class);
        // The first argument is the serial number the receipt carries, and the second is the code
        // the scan reads.
        data.coupons.add(new ReceiptAnswers.Coupon("3234567890", "QR-31", "u31", 61, "午市套餐", "59", 1));
        QRScanActivity qr = Robolectric.buildActivity(QRScanActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://qrscan"))).setup().get();
        qr.onDecoded(new Result("QR-31", null, null, BarcodeFormat.QR_CODE));

        Intent receipt = receiptOpenedBy(qr);
        assertEquals("3234567890", receipt.getStringExtra("serialno"));
        // The receipt info comes as a DPObject parcelable; with one coupon on the server, the
        // receipt counts one.
        assertEquals(1, ((DPObject) receipt.getParcelableExtra("dealreceiptinfo")).getInt("TotalReceiptCount"));
    }

    @Test
    public void aSecondCouponScansAfterComingBackFromTheFirstReceipt() throws Exception {
        ReceiptAnswers.Data data = merchant.server.answers(ReceiptAnswers.class);
        data.coupons.add(new ReceiptAnswers.Coupon("3234567891", "QR-41", "u41", 71, "双人套餐", "99", 1));
        data.coupons.add(new ReceiptAnswers.Coupon("3234567892", "QR-42", "u42", 72, "下午茶", "39", 1));
        ActivityController<QRScanActivity> scan = Robolectric.buildActivity(QRScanActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://qrscan"))).setup();
        QRScanActivity qr = scan.get();
        qr.onDecoded(new Result("QR-41", null, null, BarcodeFormat.QR_CODE));
        assertEquals("3234567891", receiptOpenedBy(qr).getStringExtra("serialno"));

        // the receipt covers the scanner; back closes it and the scanner is in front again
        scan.pause().stop();
        scan.restart().resume();
        qr.onDecoded(new Result("QR-42", null, null, BarcodeFormat.QR_CODE));
        assertEquals("3234567892", receiptOpenedBy(qr).getStringExtra("serialno"));
    }

    /** The receipt the scan opens; a shop picker the screen opens first (no shop chosen yet) is passed over. */
    private static Intent receiptOpenedBy(QRScanActivity qr) throws InterruptedException {
        // A one-slot array, so the lambda can keep the last intent between polls.
        Intent[] next = new Intent[1];
        // Polls while idling until the receipt intent appears. An empty slot or a selectshop
        // intent is replaced by the next started intent. An intent for any other address stays in
        // the slot, and the condition stays false.
        AppStart.idleUntil(() -> {
            if (next[0] == null || next[0].getDataString().equals("dpmer://selectshop")) {
                next[0] = shadowOf(qr).getNextStartedActivity();
            }
            return next[0] != null && next[0].getDataString().equals("dpmer://quickverifyreceipt");
        });
        return next[0];
    }
}
