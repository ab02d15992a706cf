/*
 * Seeds the bill answers of the signed-in merchant's API server with customers, product summaries,
 * expenses, commissions or a wallet. It then opens NewBillActivity or the older Bill_MainActivity
 * and waits with AppStart.idleUntil for the screen to fill before clicking through. Each test
 * checks where a click leads, either by resolving the started intent against the manifest and
 * reading its extras or by building the next screen from it. Lists are read through their
 * PullToRefreshListView, counting past header rows, and hasDataRow waits for a data row without
 * binding any.
 */
package com.dianping.bill;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.base.widget.TableView;
import com.dianping.dppos.R;
import com.dianping.merchant.t.bill.home.Bill_MainActivity;
import com.dianping.merchant.t.bill.newbill.SaveCommissionDetailActivity;
import com.dianping.standin.merchantapi.BillAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The finance home (财务管理, dpmer://billmainentry as the home page entry opens it): with one
 * customer it is chosen at once (of several, the one picked), its revenue tab lists the settlement
 * summary of each product, and a product opens its bill (dpmer://payment); its cost tab lists the
 * customer's expenses; the commission saved this month shows on a banner that opens each shop's
 * saving (dpmer://savecommission).
 */
@RunWith(RobolectricTestRunner.class)
public class NewBillTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void theOnlyCustomersProductsOpenTheirBills() throws Exception {
        BillAnswers.Data data = merchant.server.answers(BillAnswers.class);
        // Customer 77 is added under the demo shop account; the summaries, expenses and
        // commissions below are then looked up by that id.
        data.addCustomer(merchant.demo.shopAccountId, 77, "示例餐饮公司");
        data.summaries.get(77).add(new BillAnswers.Summary(1, "团购", "1,280.00", "自动结算", "T+1", "2026-12-16"));
        // The second summary is product code 5, the code the click below must pass on.
        data.summaries.get(77).add(new BillAnswers.Summary(5, "闪惠", "36.50", "手动提现", "T+7", "2026-12-22"));

        Intent entry = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://billmainentry"));
        assertEquals(NewBillActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(entry, 0).activityInfo.name);
        NewBillActivity bill = Robolectric.buildActivity(NewBillActivity.class, entry).setup().get();
        AppStart.idleUntil(() -> bill.getSupportFragmentManager().findFragmentByTag("revenue") != null);
        RevenueFragment revenue = (RevenueFragment) bill.getSupportFragmentManager().findFragmentByTag("revenue");
        ListView list = ((PullToRefreshListView) revenue.getView().findViewById(R.id.list)).getRefreshableView();
        // Row 1 is waited for, not row 0, so that the second summary is there before it is read.
        AppStart.idleUntil(() -> hasDataRow(list, 1));
        // The list's positions count header rows first, so the second data row sits one past the
        // headers.
        int second = list.getHeaderViewsCount() + 1;
        assertEquals("闪惠", ((DPObject) list.getItemAtPosition(second)).getString("ProductName"));

        shadowOf(list).performItemClick(second);
        Intent next = shadowOf(bill).getNextStartedActivity();
        assertEquals(RevenueActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        assertEquals(5, next.getIntExtra("product_code", 0));
        // costomer_id is the extra's key as the bill screen spells it; it carries customer 77.
        assertEquals(77, next.getIntExtra("costomer_id", 0));
    }

    @Test
    public void withSeveralCustomersThePickedOnesProductsAreListed() throws Exception {
        BillAnswers.Data data = merchant.server.answers(BillAnswers.class);
        data.addCustomer(merchant.demo.shopAccountId, 77, "示例餐饮公司");
        // With two customers the screen asks which one in a popup before the revenue tab is shown.
        data.addCustomer(merchant.demo.shopAccountId, 78, "示例娱乐公司");
        data.summaries.get(77).add(new BillAnswers.Summary(1, "团购", "1,280.00", "自动结算", "T+1", "2026-12-16"));
        data.summaries.get(78).add(new BillAnswers.Summary(7, "KTV", "520.00", "自动结算", "T+1", "2026-12-16"));

        NewBillActivity bill = Robolectric.buildActivity(NewBillActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://billmainentry"))).setup().get();
        AppStart.idleUntil(() -> shadowOf(DPApplication.instance()).getLatestPopupWindow() != null
                && shadowOf(DPApplication.instance()).getLatestPopupWindow().isShowing());
        TableView customers = (TableView) shadowOf(DPApplication.instance()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.table_view);
        // The loop leaves other[0] at the adapter index of customer 78, or -1 if no row has that
        // id.
        int[] other = {-1};
        for (int i = 0; i < customers.getAdapter().getCount(); i++) {
            other[0] = ((DPObject) customers.getAdapter().getItem(i)).getInt("CustomerId") == 78 ? i : other[0];
        }
        // The customer is picked through the child view at the adapter index found above.
        customers.getChildAt(other[0]).performClick();
        AppStart.idleUntil(() -> bill.getSupportFragmentManager().findFragmentByTag("revenue") != null);
        RevenueFragment revenue = (RevenueFragment) bill.getSupportFragmentManager().findFragmentByTag("revenue");
        ListView list = ((PullToRefreshListView) revenue.getView().findViewById(R.id.list)).getRefreshableView();
        int first = list.getHeaderViewsCount();
        AppStart.idleUntil(() -> hasDataRow(list, 0));
        assertEquals("KTV", ((DPObject) list.getItemAtPosition(first)).getString("ProductName"));
    }

    @Test
    public void theCommissionBannerOpensEachShopsSaving() throws Exception {
        BillAnswers.Data data = merchant.server.answers(BillAnswers.class);
        data.addCustomer(merchant.demo.shopAccountId, 77, "示例餐饮公司");
        // The shop's amount of 6000 falls in the second gear, 5000 to 10000 at 1%; 6000 × 1% gives
        // the 60.00 the banner shows, and the level row names 二档 at 1%.
        BillAnswers.ShopCommission shop = new BillAnswers.ShopCommission(merchant.demo.shopId, "示例店", "6000");
        shop.gears.add(new BillAnswers.Gear("一档", "0", "5000", "0.5"));
        shop.gears.add(new BillAnswers.Gear("二档", "5000", "10000", "1"));
        data.commissions.get(77).add(shop);

        NewBillActivity bill = Robolectric.buildActivity(NewBillActivity.class).setup().get();
        // The banner is in the activity's header view and is hidden until the commission answer
        // arrives.
        View banner = bill.header.findViewById(R.id.header_content_container);
        AppStart.idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("本月已为您节省佣金60.00元", ((TextView) bill.header.findViewById(R.id.save_money)).getText().toString());

        banner.performClick();
        Intent next = shadowOf(bill).getNextStartedActivity();
        assertEquals(SaveCommissionDetailActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        // The detail screen is built from the intent the banner started, so it reads the same
        // extras.
        SaveCommissionDetailActivity detail = Robolectric.buildActivity(SaveCommissionDetailActivity.class, next).setup().get();
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.save_commission_list)).getRefreshableView();
        TextView[] level = new TextView[1];
        // Each pass binds the list's rows and keeps the first current_save_level view found; the
        // wait lasts until that view has text, since the row can exist before its level is filled
        // in.
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++) {
                level[0] = level[0] != null ? level[0] : (TextView) list.getChildAt(i).findViewById(R.id.current_save_level);
            }
            return level[0] != null && level[0].getText().length() > 0;
        });
        assertEquals("当前减免档位:二档 减1%", level[0].getText().toString());
    }

    @Test
    public void theCostTabListsTheCustomersExpenses() throws Exception {
        BillAnswers.Data data = merchant.server.answers(BillAnswers.class);
        data.addCustomer(merchant.demo.shopAccountId, 77, "示例餐饮公司");
        data.expenses.get(77).add(new BillAnswers.Expense("推广费", "300.00", "2026-12-01", "已扣款"));

        NewBillActivity bill = Robolectric.buildActivity(NewBillActivity.class).setup().get();
        // the tabs' row switches to the revenue tab as it attaches: the cost tab is picked after that
        AppStart.idleUntil(() -> bill.getSupportFragmentManager().findFragmentByTag("revenue") != null);
        bill.findViewById(R.id.tab_tv_two).performClick();
        CostFragment cost = (CostFragment) bill.getSupportFragmentManager().findFragmentByTag("cost");
        ListView list = ((PullToRefreshListView) cost.getView().findViewById(R.id.list)).getRefreshableView();
        AppStart.idleUntil(() -> hasDataRow(list, 0));
        // Rows are bound so that the amount views exist as children.
        shadowOf(list).populateItems();
        TextView money = null;
        for (int i = 0; i < list.getChildCount() && money == null; i++) {
            money = (TextView) list.getChildAt(i).findViewById(R.id.tv_money);
        }
        // The expense of 300.00 is shown as money out, with a minus sign.
        assertEquals("-300.00", money.getText().toString());
    }

    @Test
    public void anAccountWithAWalletOpensItFromTheTitle() throws Exception {
        BillAnswers.Data data = merchant.server.answers(BillAnswers.class);
        data.addCustomer(merchant.demo.shopAccountId, 77, "示例餐饮公司");
        // The demo shop account is listed as one with a wallet, which puts 我的钱包 on the screen.
        data.wallets.add(merchant.demo.shopAccountId);

        NewBillActivity bill = Robolectric.buildActivity(NewBillActivity.class).setup().get();
        ArrayList<View> wallet = new ArrayList<>();
        AppStart.idleUntil(() -> {
            // findViewsWithText adds to the list on each pass; the wait ends at the first pass
            // that finds the wallet entry.
            bill.getWindow().getDecorView().findViewsWithText(wallet, "我的钱包", View.FIND_VIEWS_WITH_TEXT);
            return !wallet.isEmpty();
        });
        wallet.get(0).performClick();
        Intent next = shadowOf(bill).getNextStartedActivity();
        // The wallet is opened by its url rather than by a class name.
        assertEquals("meituanpayment://wallet", next.getData().toString());
    }

    @Test
    public void theOlderFinanceHomeShowsTheOnlyCustomersRevenueThenItsCosts() throws Exception {
        BillAnswers.Data data = merchant.server.answers(BillAnswers.class);
        data.addCustomer(merchant.demo.shopAccountId, 77, "示例餐饮公司");
        data.summaries.get(77).add(new BillAnswers.Summary(1, "团购", "1,280.00", "自动结算", "T+1", "2026-12-16"));

        Bill_MainActivity bill = Robolectric.buildActivity(Bill_MainActivity.class).setup().get();
        // The older home tags its tab fragments by index: 0 is revenue and 1 is cost.
        AppStart.idleUntil(() -> bill.getSupportFragmentManager().findFragmentByTag("0") != null);
        RevenueFragment revenue = (RevenueFragment) bill.getSupportFragmentManager().findFragmentByTag("0");
        ListView list = ((PullToRefreshListView) revenue.getView().findViewById(R.id.list)).getRefreshableView();
        AppStart.idleUntil(() -> hasDataRow(list, 0));
        assertEquals("团购", ((DPObject) list.getItemAtPosition(list.getHeaderViewsCount())).getString("ProductName"));

        ArrayList<View> costTab = new ArrayList<>();
        // The cost tab is found by its label 费用.
        bill.getWindow().getDecorView().findViewsWithText(costTab, "费用", View.FIND_VIEWS_WITH_TEXT);
        costTab.get(0).performClick();
        assertEquals(true, bill.getSupportFragmentManager().findFragmentByTag("1") instanceof CostFragment);
        // Switching tabs hides the revenue fragment rather than removing it.
        assertEquals(true, revenue.isHidden());
    }

    /**
     * Whether the list's adapter holds a data row at this place after the headers. It is read
     * without binding rows: each bind of the loading row asks for the page anew and drops the
     * answer to the ask before it, so binding while the page loads can keep any answer from landing.
     */
    private static boolean hasDataRow(ListView list, int row) {
        // Checking the count first keeps getItemAtPosition within the adapter; a loading row, or
        // any other item that is not a DPObject, counts as no data.
        int position = list.getHeaderViewsCount() + row;
        return list.getCount() > position && list.getItemAtPosition(position) instanceof DPObject;
    }
}
