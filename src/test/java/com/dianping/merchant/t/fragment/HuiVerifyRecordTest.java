package com.dianping.merchant.t.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.merchant.t.activity.TuanMainActivity;
import com.dianping.merchant.t.activity.TuanMainTest;
import com.dianping.standin.merchantapi.HuiOrderAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.utils.PreferencesUtils;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quick-pay (闪惠收银) tab of the older work area: the only quick-pay shop is chosen at once and
 * today's orders are listed newest first with their count; a paid order is refunded once confirmed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TuanMainTest.PlainTabHost.class, TuanMainTest.PlainTabSpec.class})
public class HuiVerifyRecordTest {

    // Signs the demo merchant in for each test; its server holds the orders and its demo account
    // supplies the shop id.
    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @After
    public void tearDown() {
        // The quick-pay shop choice is held by the application object, which outlives the test, so
        // it is cleared after each run.
        MerApplication.instance().huiShopConfig().reset();
    }

    @Test
    public void todaysOrdersAreListedAndOneIsRefunded() throws Exception {
        HuiOrderAnswers.Data data = merchant.server.answers(HuiOrderAnswers.class);
        // Order times are built from today's date in the default time zone, so they fall on today
        // and yesterday whatever day the test runs.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new Date());
        // Exactly 24 hours earlier; the L keeps the product in long arithmetic.
        String yesterday = day.format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        int shop = merchant.demo.shopId;
        // Yesterday's order must be left out of today's list and its count.
        data.orders.add(new HuiOrderAnswers.Order(30, shop, "SH0030", yesterday + " 18:00:00"));
        // Two orders today, one second apart; order 32 is later, so newest first puts it at the
        // top.
        data.orders.add(new HuiOrderAnswers.Order(31, shop, "SH0031", today + " 00:00:01"));
        HuiOrderAnswers.Order latest = new HuiOrderAnswers.Order(32, shop, "SH0032", today + " 00:00:02");
        // Only the latest order gets a pay amount; it is the one the test refunds.
        latest.payAmount = "88.00";
        data.orders.add(latest);
        // The reset clears a shop chosen by an earlier test, and HasHui is stored before the
        // activity is built, since the work area reads it when it starts.
        MerApplication.instance().huiShopConfig().reset();
        PreferencesUtils.putBoolean(MerApplication.instance(), "HasHui", true);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shanhui"));
        ActivityController<TuanMainActivity> controller = Robolectric.buildActivity(TuanMainActivity.class, intent).setup();
        TuanMainActivity work = controller.get();
        // The tab is looked up again on every poll, because its fragment is added after the
        // activity starts.
        AppStart.idleUntil(() -> tab(work) != null && tab(work).getView() != null);
        View page = tab(work).getView();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.list)).getRefreshableView();
        // Data rows begin after the header rows, so positions are offset by the header count.
        int first = list.getHeaderViewsCount();
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            // Waiting for position first + 1 ensures both of today's orders are bound before order
            // and count are asserted.
            return list.getCount() > first + 1 && list.getItemAtPosition(first + 1) instanceof DPObject;
        });
        assertEquals("SH0032", ((DPObject) list.getItemAtPosition(first)).getString("SerialNumber"));
        // 2 records are the two orders of today; the count view is found inside the list, among
        // its header views.
        assertEquals("共2条记录", ((TextView) list.findViewById(R.id.num)).getText().toString());

        // The refund button is clicked on a row view built by the adapter for the first position,
        // which carries the listener the adapter sets.
        list.getAdapter().getView(first, null, list).findViewById(R.id.payback).performClick();
        // The refund first asks for confirmation, which is the latest dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server has marked order 32 refunded and a new dialog, the result notice,
        // has replaced the confirmation.
        AppStart.idleUntil(() -> latest.refunded && ShadowDialog.getLatestDialog() != confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the result dialog is accepted the list reloads, and status 2 on the first row
        // shows the refund came back from the server.
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            return list.getCount() > first && list.getItemAtPosition(first) instanceof DPObject
                    && ((DPObject) list.getItemAtPosition(first)).getInt("OrderStatus") == 2;
        });
        // Drives the activity through pause, stop and destroy so it ends before the next test
        // starts.
        controller.pause().stop().destroy();
    }

    // Each tab fragment is registered under its tab constant, here TAB_SH.
    private static Fragment tab(TuanMainActivity work) {
        return work.getSupportFragmentManager().findFragmentByTag(TuanMainActivity.TAB_SH);
    }
}
