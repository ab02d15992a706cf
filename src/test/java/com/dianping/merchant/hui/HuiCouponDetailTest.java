/*
 * This test seeds one quick-pay coupon with per-shop daily rows on the signed-in merchant's
 * server, opens its detail page through the deep link, and checks the summed figures and the
 * chart. It then finishes the coupon through the confirmation dialog and waits for the page to
 * reload.
 */
package com.dianping.merchant.hui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.dianping.merchant.hui.chart.CustomeCircleColorLineChart;
import com.dianping.standin.merchantapi.HuiCouponAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * A quick-pay discount coupon's detail: its figures summed over its shops' days, the chart of the
 * shops' daily consumption; finishing the running coupon turns its button into republishing.
 */
@RunWith(RobolectricTestRunner.class)
public class HuiCouponDetailTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void theCouponsFiguresAndChartShowAndItIsFinished() throws Exception {
        // Coupons are looked up by promo id, here "P501", the id passed in the deep link.
        Map<String, HuiCouponAnswers.Coupon> coupons = merchant.server.answers(HuiCouponAnswers.class);
        HuiCouponAnswers.Coupon coupon = new HuiCouponAnswers.Coupon(501, merchant.demo.shopAccountId);
        coupon.reduceAmt = "10";
        coupon.retailPrice = "100";
        // Going by the asserted totals, each `Day`'s first count sums to issued coupons (8 + 4 + 3
        // + 5 = 20) and its second to used ones (2 + 4 + 0 + 2 = 8). The amount string is plotted
        // per day.
        coupon.shopDays.put(1001, Arrays.asList(
                new HuiCouponAnswers.Day("12-01", 8, 2, 2, "210.5", true),
                new HuiCouponAnswers.Day("12-02", 4, 4, 3, "330", true)));
        coupon.shopDays.put(1002, Arrays.asList(
                new HuiCouponAnswers.Day("12-01", 3, 0, 0, "0", false),
                new HuiCouponAnswers.Day("12-02", 5, 2, 1, "99", true)));
        coupons.put("P501", coupon);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://huicoupondetail?promoid=P501"));
        HuiCouponDetailActivity detail = Robolectric.buildActivity(HuiCouponDetailActivity.class, intent).setup().get();
        TextView used = (TextView) detail.findViewById(R.id.tv_total_use_num);
        AppStart.idleUntil(() -> used.getText().length() > 0);
        assertEquals("8", used.getText().toString());
        assertEquals("20", ((TextView) detail.findViewById(R.id.tv_get_total_num)).getText().toString());
        // The coupon name is built from `reduceAmt` 10.
        assertEquals("10元抵用券", ((TextView) detail.findViewById(R.id.tv_coupon_name)).getText().toString());
        CustomeCircleColorLineChart chart = (CustomeCircleColorLineChart) detail.findViewById(R.id.hui_chart);
        assertEquals(2, chart.getData().getXValCount());
        // Data set 0, index 1 is "12-02": 330 + 99 = 429 summed across both shops.
        assertEquals(429f, chart.getData().getDataSets().get(0).getYVals().get(1).getVal(), 0.01f);

        Button finish = (Button) detail.findViewById(R.id.btn_delete_coupon);
        assertEquals("结束优惠", finish.getText().toString());
        finish.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing must set the coupon's status to 0 and cause a second fetch of the detail. Only
        // after that reload does the button text change.
        AppStart.idleUntil(() -> coupon.status == 0 && merchant.server.hits("/coupon/coupondetail.mp") == 2);
        assertEquals("重新发布", finish.getText().toString());
    }
}
