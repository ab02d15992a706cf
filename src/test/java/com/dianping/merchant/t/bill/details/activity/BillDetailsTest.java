/*
 * Robolectric follows a pay plan's group-buy income from the deal summary to one deal's coupons
 * and then to one coupon's settlement. setUp seeds plan 17 with three receipts of the same deal:
 * two of type 1 from different shops, and one of type 2 with zero commission. Each screen is built
 * from the intent the screen before it started, and loaded() waits until a page's list holds its
 * first data row. A second test rebuilds the coupon screen and reads the page restored from saved
 * state.
 */
package com.dianping.merchant.t.bill.details.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.merchant.t.bill.details.fragment.DetailsFragment;
import com.dianping.merchant.t.bill.newbill.TuanOrderDetailActivity;
import com.dianping.standin.merchantapi.PayPlanAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pay plan's group-buy income (dpmer://summarylist, as the plan's detail opens it): summed by deal,
 * a deal opens its coupons (dpmer://billdetaill), and a coupon its settlement (dpmer://tuanorderdetails).
 */
@RunWith(RobolectricTestRunner.class)
public class BillDetailsTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Before
    public void setUp() {
        // Plans are keyed by PayPlanId, which must match the 17 the intents send.
        Map<Integer, PayPlanAnswers.PayPlan> plans = merchant.server.answers(PayPlanAnswers.class);
        PayPlanAnswers.PayPlan plan = new PayPlanAnswers.PayPlan("88", "¥178.10", "演示商户", "6222****1234",
                "招商银行", "2026-12-10", "账单生成|2026-12-01");
        // Each type-1 receipt nets 89.05: the 99.00 price less 5.00 and less 4.95.
        plan.receipts.add(new PayPlanAnswers.Receipt(1, "1111222233", 41, "双人套餐", 7, "示例店", "2026-12-01 12:00", "99.00", "5.00", "4.95"));
        plan.receipts.add(new PayPlanAnswers.Receipt(1, "1111222244", 41, "双人套餐", 8, "示例二店", "2026-12-02 12:00", "99.00", "5.00", "4.95"));
        // The type-2 receipt is not counted in the type-1 summary, so the deal totals only the
        // first two receipts.
        plan.receipts.add(new PayPlanAnswers.Receipt(2, "1111222255", 41, "双人套餐", 7, "示例店", "2026-12-03 12:00", "99.00", "0", "0"));
        plans.put(17, plan);
    }

    /** The list of a bill-detail page, once its first row of data is shown. */
    private static ListView loaded(Fragment page) throws Exception {
        AppStart.idleUntil(() -> page.getView() != null);
        ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.list)).getRefreshableView();
        // Position 0 is taken by the list's header, so the first data row sits at position 1.
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            return list.getCount() > 1 && list.getItemAtPosition(1) instanceof DPObject;
        });
        return list;
    }

    @Test
    public void aDealsIncomeOpensEachCouponsSettlement() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://summarylist"));
        intent.putExtra("type", 1);
        intent.putExtra("PayPlanDo", new DPObject("PayPlanDo").edit().putString("AccountId", "88")
                .putInt("IsOld", 0).putInt("PayPlanId", 17).generate());
        assertEquals(SummaryAct.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        SummaryAct summary = Robolectric.buildActivity(SummaryAct.class, intent).setup().get();
        ListView deals = loaded(summary.pages[0]);
        // Two type-1 coupons give 2 × 89.05 = 178.10.
        assertEquals("2张，结算178.10元", ((DPObject) deals.getItemAtPosition(1)).getString("Comment"));

        // Clicking the first deal row starts the coupon screen with that deal's summary as the
        // extra.
        shadowOf(deals).performItemClick(1);
        Intent next = shadowOf(summary).getNextStartedActivity();
        assertEquals(BillDetailAct.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        BillDetailAct coupons = Robolectric.buildActivity(BillDetailAct.class, next).setup().get();
        // A one-element array lets the waiting lambda store the fragment it finds, since a lambda
        // cannot assign a local variable.
        Fragment[] page = new Fragment[1];
        AppStart.idleUntil(() -> {
            for (Fragment f : coupons.getSupportFragmentManager().getFragments()) {
                page[0] = f instanceof DetailsFragment ? f : page[0];
            }
            return page[0] != null;
        });
        ListView rows = loaded(page[0]);
        // Child 1 is the first coupon row under the header, receipt 1111222233.
        rows.getChildAt(1).performClick();
        Intent order = shadowOf(coupons).getNextStartedActivity();
        assertEquals(TuanOrderDetailActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(order, 0).activityInfo.name);
        TuanOrderDetailActivity settled = Robolectric.buildActivity(TuanOrderDetailActivity.class, order).setup().get();
        String[] lines = ((TextView) settled.findViewById(R.id.tv_container)).getText().toString().split("\n");
        assertEquals("券号\u2003\u2003\u20031111222233", lines[0]);
        // The ninth line holds the coupon's settlement, 99.00 − 5.00 − 4.95 = 89.05; the em spaces
        // pad the labels to line up.
        assertEquals("结算价\u2003\u200389.05", lines[8]);
    }

    @Test
    public void aDealsCouponsShowAgainAfterTheScreenIsRecreated() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://billdetaill"));
        intent.putExtra("summary", new DPObject("TuanSettleGroup").edit().putInt("AccountSettleDetailType", 1)
                .putInt("PayPlanId", 17).putString("AccountId", "88").putInt("DealId", 41).generate());
        // The intent carries the same deal summary the summary screen would send, so the coupon
        // screen can be opened without going through it.
        intent.putExtra("groupmode", "1");
        ActivityController<BillDetailAct> coupons = Robolectric.buildActivity(BillDetailAct.class, intent).setup();
        coupons.recreate();
        // the page the fragment manager restores, before the one the new screen adds
        ListView rows = loaded(coupons.get().getSupportFragmentManager().getFragments().get(0));
        // The restored page must still load receipt 1111222233, so the deal and plan must survive
        // recreation.
        assertEquals("1111222233", ((DPObject) rows.getItemAtPosition(1)).getString("ReceiptId"));
    }
}
