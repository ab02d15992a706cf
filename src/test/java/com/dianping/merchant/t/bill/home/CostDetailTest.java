/*
 * Robolectric checks that a cost record handed to the detail screen as an intent extra is drawn as
 * a failed payment, with its status, order and pay time. No request is needed, as the screen reads
 * the record from the intent.
 */
package com.dianping.merchant.t.bill.home;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.SignedInMerchant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * One cost record of the bill, handed in whole: a failed payment shows the failure mark with the
 * record's order, service, method and times.
 */
@RunWith(RobolectricTestRunner.class)
public class CostDetailTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void aFailedPaymentShowsAsSuch() {
        // PayStatus -1 is the value the screen maps to the failure icon; the receive date is empty
        // because a failed payment has no receipt.
        DPObject record = new DPObject("ExpenseDetail").edit().putInt("PayStatus", -1).putString("PayStatusStr", "支付失败")
                .putString("AmountStr", "300.00").putString("OrderId", "O-2026-88").putString("ExpenseTypeName", "推广通")
                .putString("PayMethodTypeName", "余额支付").putString("PayDateStr", "2026-12-01 10:00")
                .putString("ReceiveDateStr", "").generate();
        // The record travels under the activity's DATA_OBJECT key, which the screen reads in place
        // of fetching.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://costdetail"))
                .putExtra(CostDetailActivity.DATA_OBJECT, record);
        CostDetailActivity detail = Robolectric.buildActivity(CostDetailActivity.class, intent).setup().get();

        // Robolectric's shadow drawable reports which resource it was made from, so the icon can
        // be compared by id.
        assertEquals(R.drawable.icon_pay_fail, shadowOf(((ImageView) detail.findViewById(R.id.iv_pay_status)).getDrawable())
                .getCreatedFromResId());
        assertEquals("支付失败", ((TextView) detail.findViewById(R.id.tv_pay_status)).getText().toString());
        assertEquals("O-2026-88", ((TextView) detail.findViewById(R.id.tv_order_id)).getText().toString());
        // The screen adds a pay-time label in front of PayDateStr.
        assertEquals("支付时间：2026-12-01 10:00", ((TextView) detail.findViewById(R.id.tv_pay_time)).getText().toString());
    }
}
