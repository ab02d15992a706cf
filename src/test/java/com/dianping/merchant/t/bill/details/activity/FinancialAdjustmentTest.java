/*
 * Robolectric checks that the financial adjustment screen lists only the adjustments of the
 * product passed in the intent, and hides the deal line on a row that has no deal. The test seeds
 * plan 17 with two product-7 adjustments and one product-1 adjustment, then opens the screen for
 * product 7. Rows are fetched after the loading row is shown, and each row's view is built
 * straight from the adapter to check its fields.
 */
package com.dianping.merchant.t.bill.details.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.PayPlanAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pay plan's financial adjustments (dpmer://financialadjustment, as the plan's detail opens it with
 * its product): the adjustments of that product are listed, and a row without a deal hides the deal line.
 */
@RunWith(RobolectricTestRunner.class)
public class FinancialAdjustmentTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void theProductsAdjustmentsAreListed() throws Exception {
        Map<Integer, PayPlanAnswers.PayPlan> plans = merchant.server.answers(PayPlanAnswers.class);
        PayPlanAnswers.PayPlan plan = new PayPlanAnswers.PayPlan("88", "¥80.00", "演示商户", "6222****1234",
                "招商银行", "2026-12-10", "账单生成|2026-12-01");
        // The first product-7 adjustment names a deal, so its row must show the deal line.
        plan.adjustments.add(new PayPlanAnswers.Adjustment(7, "补款", "+20.00", "欢唱套餐", "2026-12-02"));
        // An empty deal name is the case that must hide the deal line.
        plan.adjustments.add(new PayPlanAnswers.Adjustment(7, "扣款", "-5.00", "", "2026-12-03"));
        // Product 1 differs from the intent's type of 7, so this row must not be listed.
        plan.adjustments.add(new PayPlanAnswers.Adjustment(1, "补款", "+9.00", "双人套餐", "2026-12-04"));
        plans.put(17, plan);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://financialadjustment"));
        intent.putExtra("PayPlanDo", new DPObject("PayPlanDo").edit().putString("AccountId", "88")
                .putInt("IsOld", 0).putInt("PayPlanId", 17).generate());
        // The type extra selects the product whose adjustments are requested.
        intent.putExtra("type", 7);
        assertEquals(FinancialAdjustmentAct.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        FinancialAdjustmentAct screen = Robolectric.buildActivity(FinancialAdjustmentAct.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        // Header rows come before the data, so row indexes are offsets from this count.
        int first = list.getHeaderViewsCount();
        // the loading row asks for the first page once it is shown
        shadowOf(list).populateItems();
        // Waiting for the second data row ensures both product-7 rows are in; the second holding
        // -5.00 shows the product-1 row did not slip in between.
        AppStart.idleUntil(() -> list.getCount() > first + 1 && list.getItemAtPosition(first + 1) instanceof DPObject);
        assertEquals("financial adjustments of product 7 only", "-5.00",
                ((DPObject) list.getItemAtPosition(first + 1)).getString("AmountStr"));
        // Building the view directly from the adapter checks how a row binds without having to
        // scroll it on screen.
        View withDeal = list.getAdapter().getView(first, null, list);
        assertEquals("欢唱套餐", ((TextView) withDeal.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(View.VISIBLE, withDeal.findViewById(R.id.llCenter).getVisibility());
        // The row without a deal shows the adjustment kind in its order field and collapses the
        // center block.
        View noDeal = list.getAdapter().getView(first + 1, null, list);
        assertEquals("扣款", ((TextView) noDeal.findViewById(R.id.tvOrderID)).getText().toString());
        assertEquals(View.GONE, noDeal.findViewById(R.id.llCenter).getVisibility());
    }
}
