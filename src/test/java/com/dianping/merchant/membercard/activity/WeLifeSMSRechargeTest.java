/*
 * Opens the recharge screen for the signed-in demo account, waits for the three amounts the server
 * offers, and taps the second. It checks both the order the server recorded and the cashier link
 * built from that order. It then builds the cashier from that intent to show the order is found,
 * and sends the paid broadcast, after which the recharge screen must finish.
 */
package com.dianping.merchant.membercard.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.dianping.cashier.MiniPayOrderActivity;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.standin.merchantapi.WeLifeSmsAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying SMS-marketing credit: the amounts on offer come from the server, a tapped amount becomes an
 * order there, and the order goes to the cashier (dpmer://minipayorder) with the member-card pay
 * result pages, where it is found unpaid; the paid broadcast closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WeLifeSMSRechargeTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void aTappedAmountIsOrderedAndPaidInTheCashier() throws Exception {
        WeLifeSmsAnswers.Data data = merchant.server.answers(WeLifeSmsAnswers.class);
        WeLifeSMSRechargeActivity screen = Robolectric.buildActivity(WeLifeSMSRechargeActivity.class).setup().get();
        GridView amounts = (GridView) screen.findViewById(R.id.money_gridview);
        // Waits out both a null adapter and a partial list; exactly three amounts are expected.
        AppStart.idleUntil(() -> amounts.getAdapter() != null && amounts.getAdapter().getCount() == 3);
        assertEquals("500", amounts.getAdapter().getItem(1));

        // performItemClick with a null view still calls the grid's item click listener for
        // position 1, the 500 amount.
        amounts.performItemClick(null, 1, 1);
        AppStart.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The tap must create exactly one order, of amount 500, for the demo shop account.
        assertEquals(1, data.orders.size());
        WeLifeSmsAnswers.Order order = data.orders.get(0);
        assertEquals("500", order.amount);
        assertEquals(merchant.demo.shopAccountId, order.shopAccountId);
        Uri pay = next.getData();
        assertEquals(MiniPayOrderActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        assertEquals(String.valueOf(order.dealOrderId), pay.getQueryParameter("orderid"));
        assertEquals(String.valueOf(WeLifeSmsAnswers.SMS_PRODUCT), pay.getQueryParameter("productcode"));
        // getQueryParameter decodes the value, so the encoded callback compares equal to the plain
        // member-card success link with flag=1.
        assertEquals("dpmer://welifeorderpaysuccess?flag=1", pay.getQueryParameter("callbackurl"));
        // the cashier finds the order the server made, unpaid
        TextView title = (TextView) Robolectric.buildActivity(MiniPayOrderActivity.class, next).setup().get().findViewById(R.id.tv_producttitle);
        AppStart.idleUntil(() -> "短信营销充值 500元".equals(title.getText().toString()));

        // The broadcast is sent on the action the screen finishes on. Idling lets the receiver run
        // before isFinishing is checked.
        screen.sendBroadcast(new Intent("com.dianping.merchant.membercard.startup.paid"));
        AppStart.idleUntil(screen::isFinishing);
    }
}
