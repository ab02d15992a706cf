package com.dianping.bill;

import android.content.Intent;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.BillAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The finance home (财务管理): with one customer it is chosen at once, its revenue tab lists the
 * settlement summary of each product, and a product opens its bill (dpmer://payment).
 */
@RunWith(RobolectricTestRunner.class)
public class NewBillTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void theOnlyCustomersProductsOpenTheirBills() throws Exception {
        BillAnswers.Data data = merchant.server.answers(BillAnswers.class);
        data.addCustomer(merchant.demo.shopAccountId, 77, "示例餐饮公司");
        data.summaries.get(77).add(new BillAnswers.Summary(1, "团购", "1,280.00", "自动结算", "T+1", "2026-12-16"));
        data.summaries.get(77).add(new BillAnswers.Summary(5, "闪惠", "36.50", "手动提现", "T+7", "2026-12-22"));

        NewBillActivity bill = Robolectric.buildActivity(NewBillActivity.class).setup().get();
        AppStart.idleUntil(() -> bill.getSupportFragmentManager().findFragmentByTag("revenue") != null);
        RevenueFragment revenue = (RevenueFragment) bill.getSupportFragmentManager().findFragmentByTag("revenue");
        ListView list = ((PullToRefreshListView) revenue.getView().findViewById(R.id.list)).getRefreshableView();
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            return list.getCount() > list.getHeaderViewsCount() + 1 && list.getItemAtPosition(list.getHeaderViewsCount() + 1) instanceof DPObject;
        });
        int second = list.getHeaderViewsCount() + 1;
        assertEquals("闪惠", ((DPObject) list.getItemAtPosition(second)).getString("ProductName"));

        shadowOf(list).performItemClick(second);
        Intent next = shadowOf(bill).getNextStartedActivity();
        assertEquals(RevenueActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        assertEquals(5, next.getIntExtra("product_code", 0));
        assertEquals(77, next.getIntExtra("costomer_id", 0));
    }
}
