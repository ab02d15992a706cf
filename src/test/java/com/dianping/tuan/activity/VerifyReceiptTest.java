package com.dianping.tuan.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dppos.R;
import com.dianping.widget.PullToRefreshListView;
import com.dianping.standin.merchantapi.ReceiptAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-alone coupon keypad: with no shop chosen it first sends the merchant to the shop picker
 * (where the account's shop is tapped); a serial number handed in the launch URI stands in the
 * field, and verifying it checks it at the server and opens the receipt of the customer's coupons,
 * where its one coupon is verified.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyReceiptTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @After
    public void tearDown() {
        MerBaseApplication.instance().shopConfig().reset();
    }

    @Test
    public void aSerialFromTheUriIsCheckedIntoItsReceipt() throws Exception {
        ReceiptAnswers.Data data = merchant.server.answers(ReceiptAnswers.class);
        data.coupons.add(new ReceiptAnswers.Coupon("2234567890", "QR-8", "u8", 52, "双人餐", "79", 1));
        MerBaseApplication.instance().shopConfig().reset();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuanverify?serialnumber=2234567890"));
        VerifyReceiptActivity screen = Robolectric.buildActivity(VerifyReceiptActivity.class, intent).setup().get();
        assertEquals("2234567890", screen.consumeReceiptHelper.editView.getEditText());
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SelectShopActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(pick, 0).activityInfo.name);
        SelectShopActivity picker = Robolectric.buildActivity(SelectShopActivity.class, new Intent(pick)).setup().get();
        ListView shops = ((PullToRefreshListView) picker.findViewById(R.id.list)).getRefreshableView();
        AppStart.idleUntil(() -> {
            shadowOf(shops).populateItems();
            return shops.getAdapter().getCount() >= 2 && shops.getItemAtPosition(1) instanceof DPObject;
        });
        shadowOf(shops).performItemClick(1);
        assertTrue(picker.isFinishing());
        assertEquals(merchant.demo.shopId, MerBaseApplication.instance().shopConfig().shopId());
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        screen.consumeReceiptHelper.padView.getVerifyButton().performClick();
        AppStart.idleUntil(() -> screen.consumeReceiptHelper.editView.getEditText().isEmpty());
        Intent receipt = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuickVerifyReceiptActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(receipt, 0).activityInfo.name);
        assertEquals("2234567890", receipt.getStringExtra("serialno"));
        DPObject info = receipt.getParcelableExtra("dealreceiptinfo");
        assertEquals(1, info.getInt("TotalReceiptCount"));

        // one coupon: no count to choose, it is confirmed and verified
        QuickVerifyReceiptActivity verify = Robolectric.buildActivity(QuickVerifyReceiptActivity.class, receipt).setup().get();
        verify.findViewById(R.id.consume).performClick();
        QuickVerifyReceiptTest.confirm();
        AppStart.idleUntil(verify::isFinishing);
        assertEquals(Uri.parse("dpmer://quickverifyresult"), shadowOf(verify).getNextStartedActivity().getData());
        assertTrue(data.coupons.get(0).used);
        // its receipt's print (no printer here) ends in this test, not in a later one
        AppStart.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("打印"));
    }
}
