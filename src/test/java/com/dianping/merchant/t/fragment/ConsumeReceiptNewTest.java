/*
 * Follows a numeric serial from the verify link to the receipt screen. The test seeds two coupons
 * of deal 52 with the same customer and QR value. The link's serialnumber parameter fills the
 * input and enables the verify button. Once the account's shop is chosen, a click checks the
 * serial at the server, clears the input and starts QuickVerifyReceiptActivity. That activity
 * receives the serial, verify type 1 and the receipt info, whose total counts both coupons.
 */
package com.dianping.merchant.t.fragment;

import android.content.Intent;
import android.net.Uri;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.merchant.t.activity.TuanActivity;
import com.dianping.standin.merchantapi.ReceiptAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.tuan.activity.QuickVerifyReceiptActivity;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The verify tab of the group-buy work area (dpmer://tuanverify), as a scanned numeric code opens
 * it: the code stands in the serial field, and verifying it checks it at the server and opens the
 * receipt of the customer's coupons of that deal.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumeReceiptNewTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void aScannedSerialIsCheckedIntoItsReceipt() throws Exception {
        ReceiptAnswers.Data data = merchant.server.answers(ReceiptAnswers.class);
        // Both coupons share the customer, the QR value and deal 52, so the receipt for one serial
        // covers both, giving TotalReceiptCount 2.
        data.coupons.add(new ReceiptAnswers.Coupon("1234567890", "QR-7", "u7", 52, "单人餐", "39", 1));
        data.coupons.add(new ReceiptAnswers.Coupon("1234567891", "QR-7", "u7", 52, "单人餐", "39", 1));

        // The serial arrives as a query parameter, as the scan of a numeric code would open the
        // work area.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuanverify?serialnumber=1234567890"));
        assertEquals(TuanActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        TuanActivity tuan = Robolectric.buildActivity(TuanActivity.class, intent).setup().get();
        // The tuanverify link selects tab 0, the verify tab, which is then looked up by its tag.
        assertEquals(0, tuan.getCurrentIndex());
        ConsumeReceiptNewFragment tab = (ConsumeReceiptNewFragment) tuan.getSupportFragmentManager()
                .findFragmentByTag(tuan.getFragmentTag(0));
        assertEquals("1234567890", tab.consumeReceiptHelper.editView.getEditText());
        // The verify button is already enabled because the input holds the serial from the link.
        assertTrue(tab.consumeReceiptHelper.padView.getVerifyButton().isEnabled());
        // the one branch of the account is chosen once the shop list has come
        AppStart.idleUntil(() -> MerBaseApplication.instance().shopConfig().shopId() != -1);

        // The click starts the check request, which completes asynchronously.
        tab.consumeReceiptHelper.padView.getVerifyButton().performClick();
        // An emptied input marks that the reply has been handled; after that the receipt activity
        // has been started.
        AppStart.idleUntil(() -> tab.consumeReceiptHelper.editView.getEditText().isEmpty());
        Intent receipt = shadowOf(tuan).getNextStartedActivity();
        assertEquals(QuickVerifyReceiptActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(receipt, 0).activityInfo.name);
        assertEquals("1234567890", receipt.getStringExtra("serialno"));
        // -1 is the default, so a missing extra fails rather than matching.
        assertEquals(1, receipt.getIntExtra("verifytype", -1));
        DPObject info = receipt.getParcelableExtra("dealreceiptinfo");
        // 2 covers both seeded coupons of the customer for deal 52.
        assertEquals(2, info.getInt("TotalReceiptCount"));
    }
}
