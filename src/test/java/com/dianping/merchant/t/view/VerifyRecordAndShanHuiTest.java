package com.dianping.merchant.t.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dppos.R;
import com.dianping.merchant.t.fragment.CouponVerifiedRecordFragment;
import com.dianping.standin.merchantapi.ReceiptAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The verification records with their tabs (dpmer://verifyrecord, as the verify tab and the verify
 * result open them): the group-buy tab lists the coupons the account's
 * shop verified today, newest first, and one verified minutes ago can be undone from its row.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyRecordAndShanHuiTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @After
    public void tearDown() {
        MerBaseApplication.instance().shopConfig().reset();
        CouponVerifiedRecordFragment.shop_id = null;
        CouponVerifiedRecordFragment.shop_name = null;
    }

    private static ReceiptAnswers.Coupon verified(String serial, int shopId, Date at) {
        ReceiptAnswers.Coupon c = new ReceiptAnswers.Coupon(serial, "QR-5", "u5", 61, "午市套餐", "58", 1);
        c.used = true;
        c.usedShopId = shopId;
        c.usedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(at);
        return c;
    }

    @Test
    public void todaysVerifiedCouponsAreListedAndOneIsUndone() throws Exception {
        ReceiptAnswers.Data data = merchant.server.answers(ReceiptAnswers.class);
        int shop = merchant.demo.shopId;
        data.coupons.add(verified("3300000001", shop, new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L)));
        // earlier today: an hour ago, or midnight when the day is younger than that
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        midnight.set(java.util.Calendar.MILLISECOND, 0);
        long earlier = Math.max(midnight.getTimeInMillis(), System.currentTimeMillis() - 60 * 60 * 1000L);
        data.coupons.add(verified("3300000002", shop, new Date(earlier)));
        ReceiptAnswers.Coupon recent = verified("3300000003", shop, new Date());
        data.coupons.add(recent);
        MerBaseApplication.instance().shopConfig().reset();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://verifyrecord"));
        assertEquals(VerifyRecordAndShanHuiActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        VerifyRecordAndShanHuiActivity records = Robolectric.buildActivity(VerifyRecordAndShanHuiActivity.class, intent).setup().get();
        AppStart.idleUntil(() -> fragmentOf(records) != null && fragmentOf(records).getView() != null);
        CouponVerifiedRecordFragment tab = fragmentOf(records);
        ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.list)).getRefreshableView();
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            int second = list.getHeaderViewsCount() + 1;
            return list.getAdapter().getCount() > second && list.getItemAtPosition(second) instanceof DPObject;
        });
        int first = list.getHeaderViewsCount();
        assertEquals("共验券2张", ((TextView) records.findViewById(R.id.tv_total_count)).getText().toString());
        assertEquals("3300000003", ((DPObject) list.getItemAtPosition(first)).getString("CouponNum"));
        View older = list.getAdapter().getView(first + 1, null, list);
        // a verification can be undone for its first ten minutes only
        if (System.currentTimeMillis() - earlier > 11 * 60 * 1000L) {
            assertEquals(View.GONE, older.findViewById(R.id.btn_refund).getVisibility());
        }

        View row = list.getAdapter().getView(first, null, list);
        row.findViewById(R.id.btn_refund).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idleUntil(() -> recent.refunded);
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            return list.getAdapter().getCount() > first && list.getItemAtPosition(first) instanceof DPObject
                    && ((DPObject) list.getItemAtPosition(first)).getInt("RefundStatus") == 0;
        });
        assertTrue(((DPObject) list.getItemAtPosition(first)).getString("BizTypeInfo").contains("已撤销"));
    }

    private static CouponVerifiedRecordFragment fragmentOf(VerifyRecordAndShanHuiActivity records) {
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            if (f instanceof CouponVerifiedRecordFragment) {
                return (CouponVerifiedRecordFragment) f;
            }
        }
        return null;
    }
}
