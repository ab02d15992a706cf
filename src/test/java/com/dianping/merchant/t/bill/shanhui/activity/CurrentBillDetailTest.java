/*
 * Robolectric checks a pay plan's detail and the screens it leads to: payment progress, and for a
 * KTV plan its shops, a shop's orders and one order's settlement. setUp seeds plan 17 with three
 * progress steps and stepReached 2, then starts the server as the app's mock server. The KTV test
 * adds orders, and each screen is built from the intent the one before it started. loaded() waits
 * for a list's first data row, and tearDown resets the network mock and stops the server.
 */
package com.dianping.merchant.t.bill.shanhui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.merchant.t.bill.PaymentProgressActivity;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.PayPlanAnswers;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pay plan of the bill (dpmer://shanhuicurrentbilldetail, opened from a bill row with the plan
 * and its product): the plan's amount and payee come from the server, and tapping the amount opens
 * its payment progress (dpmer://paymentprogress), one row a step. A KTV plan's income opens its shops
 * (dpmer://shanhuishoplist), a shop its orders (dpmer://shanhuidetaillist) and an order its
 * settlement (dpmer://shanhuibilldetail).
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentBillDetailTest {

    /**
     * Each test has its own server, made in setUp and stopped in tearDown, so seeded plans never
     * carry over.
     */
    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer();
        Map<Integer, PayPlanAnswers.PayPlan> plans = server.answers(PayPlanAnswers.class);
        PayPlanAnswers.PayPlan plan = new PayPlanAnswers.PayPlan("88", "¥1234.50", "演示商户", "6222****1234",
                "招商银行", "2026-12-10", "账单生成|2026-12-01", "打款中|2026-12-05", "已到账");
        // With three steps and stepReached at 2, the second step, the payment in progress, is the
        // current one.
        plan.stepReached = 2;
        plans.put(17, plan);
        server.start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        // Turning the mock off and debug mode off before stopping keeps later tests from sending
        // requests to a stopped server.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void aKtvIncomeOpensItsShopsOrdersAndOneOrder() throws Exception {
        PayPlanAnswers.PayPlan plan = server.<Map<Integer, PayPlanAnswers.PayPlan>>answers(PayPlanAnswers.class).get(17);
        // Each order nets its settled amount less commission: 9001 gives 260.00 − 13.00 = 247.00.
        plan.orders.add(new PayPlanAnswers.Order(7, 1, 9001, 1001, "示例KTV", "2026-12-02 20:00", "300.00", "260.00", "13.00"));
        plan.orders.add(new PayPlanAnswers.Order(7, 1, 9002, 1001, "示例KTV", "2026-12-03 21:00", "200.00", "200.00", "10.00"));
        // Order 9003 is of type 2; the assertion below treats it as a refund, so it must not count
        // as income.
        plan.orders.add(new PayPlanAnswers.Order(7, 2, 9003, 1001, "示例KTV", "2026-12-04 12:00", "100.00", "100.00", "0"));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shanhuicurrentbilldetail"));
        intent.putExtra("PayPlanDo", new DPObject("PayPlanDo").edit().putString("AccountId", "88")
                .putInt("IsOld", 0).putInt("PayPlanId", 17).generate());
        intent.putExtra("type", 7);
        CurrentBillDetail detail = Robolectric.buildActivity(CurrentBillDetail.class, intent).setup().get();
        // The income entry becomes visible only after the plan has loaded, so the test waits
        // before tapping it.
        View income = detail.findViewById(R.id.tuangou_income);
        AppStart.idleUntil(() -> income.getVisibility() == View.VISIBLE);
        income.performClick();
        Intent shops = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShopList.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(shops, 0).activityInfo.name);

        ShopList shopList = Robolectric.buildActivity(ShopList.class, shops).setup().get();
        ListView shopRows = loaded(shopList);
        int first = shopRows.getHeaderViewsCount();
        View shopRow = shopRows.getAdapter().getView(first, null, shopRows);
        // Income 247.00 + 190.00 = 437.00 from the two type-1 orders; the type-2 order is left
        // out, which gives the order count of 2.
        assertEquals("KTV 收入437.00，订单数2张", ((TextView) shopRow.findViewById(R.id.shanhui_shop_item)).getText().toString());
        shadowOf(shopRows).performItemClick(first);
        Intent orders = shadowOf(shopList).getNextStartedActivity();
        assertEquals(DetailList.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(orders, 0).activityInfo.name);

        DetailList orderList = Robolectric.buildActivity(DetailList.class, orders).setup().get();
        ListView orderRows = loaded(orderList);
        // The second data row is order 9002, the one clicked below.
        assertEquals("9002", ((DPObject) orderRows.getItemAtPosition(first + 1)).getString("SerialNumber"));
        // Nothing may follow 9002, which shows that order 9003 is left out.
        assertFalse("the refund is not an income", orderRows.getCount() > first + 2
                && orderRows.getItemAtPosition(first + 2) instanceof DPObject);
        shadowOf(orderRows).performItemClick(first + 1);
        Intent one = shadowOf(orderList).getNextStartedActivity();
        assertEquals(BillDetail.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(one, 0).activityInfo.name);

        BillDetail order = Robolectric.buildActivity(BillDetail.class, one).setup().get();
        TextView settled = (TextView) order.findViewById(R.id.yingshou).findViewById(R.id.value);
        AppStart.idleUntil(() -> settled.getText().length() > 0);
        // 9002's settled amount of 200.00 less its 10.00 commission gives 190.00.
        assertEquals("190.00", settled.getText().toString());
        assertEquals("9002", ((TextView) order.findViewById(R.id.dingdan).findViewById(R.id.value)).getText().toString());
    }

    /** The list of a settlement screen, once its first row of data is shown. */
    private static ListView loaded(android.app.Activity screen) throws Exception {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        // the loading row asks for the first page once it is shown
        shadowOf(list).populateItems();
        // The list is ready once the row after the headers is a data object, not a loading
        // placeholder.
        AppStart.idleUntil(() -> list.getCount() > list.getHeaderViewsCount()
                && list.getItemAtPosition(list.getHeaderViewsCount()) instanceof DPObject);
        return list;
    }

    @Test
    public void aPayPlanShowsItsDetailAndPaymentProgress() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shanhuicurrentbilldetail"));
        intent.putExtra("PayPlanDo", new DPObject("PayPlanDo").edit().putString("AccountId", "88")
                .putInt("IsOld", 0).putInt("PayPlanId", 17).putString("SettleTimeRangeStr", "12月1日-12月7日").generate());
        // Type 3 is not KTV here, so only the amount and progress parts are checked.
        intent.putExtra("type", 3);
        assertEquals(CurrentBillDetail.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        CurrentBillDetail detail = Robolectric.buildActivity(CurrentBillDetail.class, intent).setup().get();
        TextView amount = (TextView) detail.findViewById(R.id.payment);
        AppStart.idleUntil(() -> amount.getText().length() > 0);
        assertEquals("¥1234.50", amount.getText().toString());
        // The status shows the label of the reached step, without its time after the bar.
        assertEquals("打款中", ((TextView) detail.findViewById(R.id.zhifu_textview)).getText().toString());

        detail.findViewById(R.id.payment_layout).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaymentProgressActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        PaymentProgressActivity progress = Robolectric.buildActivity(PaymentProgressActivity.class, next).setup().get();
        View root = progress.findViewById(R.id.root_view);
        AppStart.idleUntil(() -> root.getVisibility() == View.VISIBLE);
        LinearLayout steps = (LinearLayout) progress.findViewById(R.id.content_layout);
        // One row for each of the plan's three steps.
        assertEquals(3, steps.getChildCount());
        assertEquals("打款中", ((TextView) steps.getChildAt(1).findViewById(R.id.progress_text)).getText().toString());
        // The last step has no time after a bar, so its time field stays empty.
        assertEquals("", ((TextView) steps.getChildAt(2).findViewById(R.id.progress_time)).getText().toString());
    }
}
