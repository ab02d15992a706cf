/*
 * These tests drive the business compass screens against the signed-in merchant's local server.
 * `setUp` gives the account two shops, 1001 and 1002, plus consumption records a day or two old.
 * Each test adds the records it needs, opens an activity with Robolectric, and polls with
 * `AppStart.idleUntil` until the rows or text arrive. Expected figures are sums of the seeded
 * records. The picked shop lives in the app-wide `bizShopConfig`, so some tests first open the
 * dashboard, which sets it to "-1", and `tearDown` resets it.
 */
package com.dianping.merchant.bizcompass.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.merchant.bizcompass.widget.CompassTitleTab;
import com.dianping.standin.merchantapi.CompassAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.github.mikephil.charting.charts.LineChart;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The business compass: the shop it shows is picked at dpmer://bizcompassshopselect from the
 * account's shops, and dpmer://bizcompassconsumedetail draws that shop's consumption of the last
 * 30 days and lists its months, as the server sums them; the dashboard sums yesterday over the
 * account's shops; the views page compares the shops' views.
 */
@RunWith(RobolectricTestRunner.class)
public class BizCompassTest {

    /**
     * Supplies the server, its state and the demo account used in `setUp`.
     */
    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    /**
     * One day in milliseconds (86 400 000), used to date records yesterday or two days ago.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private MerchantApiServer server;
    private CompassAnswers.Data data;

    @Before
    public void setUp() throws Exception {
        server = merchant.server;
        data = server.answers(CompassAnswers.class);
        MerchantApiState.Account demo = merchant.demo;
        server.state().addShop(new MerchantApiState.Shop(1002, "示例餐厅", "分店"));
        // The demo account sees both shops, so sums over "the account's shops" cover 1001 and
        // 1002.
        data.accountShops.put(demo.shopAccountId, Arrays.asList(1001, 1002));
        long now = System.currentTimeMillis();
        // Judging by the assertions, the last argument is the day's consumption: shop 1002 has
        // 120.0 yesterday and 30.0 two days ago, and shop 1001 has 500.0 yesterday, so yesterday's
        // total is 620.
        data.records.add(new CompassAnswers.DayRecord(now - DAY, 1002, 0, 0, 3, 120.0));
        data.records.add(new CompassAnswers.DayRecord(now - 2 * DAY, 1002, 0, 0, 1, 30.0));
        data.records.add(new CompassAnswers.DayRecord(now - DAY, 1001, 0, 0, 5, 500.0));
    }

    @After
    public void tearDown() {
        // Resets the shop choice so a shop picked in one test cannot leak into the next.
        MerApplication.instance().bizShopConfig().reset();
    }

    @Test
    public void aPickedShopsConsumptionIsDrawn() throws Exception {
        Intent select = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://bizcompassshopselect"));
        // Checks that the URI resolves through the manifest to the shop-select activity before the
        // activity is built directly.
        assertEquals(BizCompassShopSelectActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(select, 0).activityInfo.name);
        BizCompassShopSelectActivity shops = Robolectric.buildActivity(BizCompassShopSelectActivity.class, select).setup().get();
        ListView list = ((PullToRefreshListView) shops.findViewById(R.id.list)).getRefreshableView();
        // Waits until the list holds at least four items and item 3 is a shop object; only then is
        // clicking position 3 meaningful.
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            return list.getAdapter().getCount() >= 4 && list.getItemAtPosition(3) instanceof DPObject;
        });
        shadowOf(list).performItemClick(3);
        assertEquals(Activity.RESULT_OK, shadowOf(shops).getResultCode());
        // Clicking row 3 must record shop 1002 as the picked shop and finish with `RESULT_OK`.
        assertEquals("1002", MerApplication.instance().bizShopConfig().shopId());

        Intent detail = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://bizcompassconsumedetail"));
        // The extra only fills the header figures; the chart itself is loaded from the server for
        // the picked shop.
        detail.putExtra("detail", new DPObject("ConsumeShopItemDo").edit().putString("ShopName", "示例餐厅分店")
                .putString("YesterdayConsume", "120").putString("TotalConsume", "150")
                .putInt("OnlineHui", 1).putInt("OnlineTuan", 2).generate());
        detail.putExtra("type", 0);
        BizCompassConsumeDetailActivity consume = Robolectric.buildActivity(BizCompassConsumeDetailActivity.class, detail).setup().get();
        TextView recent = (TextView) consume.findViewById(R.id.threedayconsume);
        // Text in the recent-consumption view is the signal that loading finished.
        AppStart.idleUntil(() -> recent.getText().length() > 0);
        LineChart chart = (LineChart) consume.findViewById(R.id.chart);

        // The chart spans 30 days, and index 29 is yesterday: shop 1002's 120.0 record lands there
        // and that point is highlighted.
        assertEquals(30, chart.getData().getXValCount());
        assertEquals(120f, chart.getData().getDataSetByIndex(0).getEntryForXIndex(29).getVal(), 0.001f);
        assertEquals(29, chart.getHighlighted().getXIndex());
    }

    @Test
    public void theDashboardSumsYesterdayOverTheAccountsShops() throws Exception {
        BizCompassNewMainActivity main = Robolectric.buildActivity(BizCompassNewMainActivity.class).setup().get();
        TextView value1 = (TextView) main.findViewById(R.id.value1);
        AppStart.idleUntil(() -> value1.getText().length() > 0);

        // Opening the dashboard selects all shops, stored as "-1".
        assertEquals("-1", MerApplication.instance().bizShopConfig().shopId());
        // The commas are stripped because the displayed figure may carry grouping separators; 500
        // + 120 = 620.
        assertEquals(620.0, Double.parseDouble(value1.getText().toString().replace(",", "")), 0.001);
        // The list has two rows, matching the account's two shops.
        assertEquals(2, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
    }

    /** The months page opened by the intent, summed over its rows once they show. */
    private static double monthsTotal(Intent months) throws Exception {
        // The running sum is reset on every poll because each pass re-reads all rows. Rows that
        // are not `DPObject` add nothing, and the wait ends once the sum is positive.
        BizCompassHistoryListActivity history = Robolectric.buildActivity(BizCompassHistoryListActivity.class, months).setup().get();
        ListView rows = ((PullToRefreshListView) history.findViewById(R.id.list)).getRefreshableView();
        double[] sum = new double[1];
        AppStart.idleUntil(() -> {
            shadowOf(rows).populateItems();
            sum[0] = 0;
            for (int i = 0; i < rows.getCount(); i++) {
                Object item = rows.getItemAtPosition(i);
                sum[0] += item instanceof DPObject ? Double.parseDouble(((DPObject) item).getString("Value")) : 0;
            }
            return sum[0] > 0;
        });
        return sum[0];
    }

    @Test
    public void theConsumptionPageComparesDealsAndOpensItsMonths() throws Exception {
        data.deals.put(41, new CompassAnswers.Deal(41, "双人套餐", 99.0, System.currentTimeMillis() - 10 * DAY));
        // Adds a 198.0 sale of deal 41 at shop 1001 yesterday, so yesterday's total becomes 500 +
        // 120 + 198 = 818.
        data.records.add(new CompassAnswers.DayRecord(System.currentTimeMillis() - DAY, 1001, 41, 2, 2, 198.0));
        Intent intent = new Intent();
        intent.putExtra("IndexItemDo", new DPObject("IndexItemDo").edit().putString("Title", "消费额").putString("Value", "818")
                .putString("TongbiTitle", "较前日").putString("TongbiValue", "100%").putInt("TongbiDirection", 1).generate());
        BizCompassConsumeActivity consume = Robolectric.buildActivity(BizCompassConsumeActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) consume.findViewById(R.id.list)).getRefreshableView();
        DPObject[] deal = new DPObject[1];
        // Keeps the last row whose `DealGroupId` is 41, and waits until the chart has data as
        // well.
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                deal[0] = item instanceof DPObject && ((DPObject) item).getInt("DealGroupId") == 41 ? (DPObject) item : deal[0];
            }
            return deal[0] != null && consume.chart.getData() != null;
        });
        assertEquals("198.0", deal[0].getString("TotalConsume"));
        // The chart's last point (yesterday) is the 818 total over all records.
        assertEquals(818f, consume.chart.getData().getDataSetByIndex(0).getEntryForXIndex(29).getVal(), 0.001f);

        consume.history.performClick();
        Intent months = shadowOf(consume).getNextStartedActivity();
        assertEquals(BizCompassHistoryListActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(months, 0).activityInfo.name);
        // The months page sums every consumption record: 500 + 120 + 30 + 198 = 848.
        assertEquals(848.0, monthsTotal(months), 0.001);
    }

    @Test
    public void theViewsPageComparesTheShopsAndOpensItsMonths() throws Exception {
        // Zero consumption; only views are set: 40 at shop 1001 yesterday and 25 at shop 1002 two
        // days before.
        CompassAnswers.DayRecord main = new CompassAnswers.DayRecord(System.currentTimeMillis() - DAY, 1001, 0, 0, 0, 0);
        main.views = 40;
        CompassAnswers.DayRecord branch = new CompassAnswers.DayRecord(System.currentTimeMillis() - 2 * DAY, 1002, 0, 0, 0, 0);
        branch.views = 25;
        data.records.add(main);
        data.records.add(branch);
        // the dashboard picks all of the account's shops before its pages open
        Robolectric.buildActivity(BizCompassNewMainActivity.class).setup();
        AppStart.idleUntil(() -> "-1".equals(MerApplication.instance().bizShopConfig().shopId()));
        Intent intent = new Intent();
        intent.putExtra("IndexItemDo", new DPObject("IndexItemDo").edit().putString("Title", "浏览量").putString("Value", "40")
                .putString("TongbiTitle", "较前日").putString("TongbiValue", "60%").putInt("TongbiDirection", 1).generate());
        // Switching the title tab to index 1 lists one row per shop, each row's `Value` holding
        // that shop's views.
        BizCompassBrowseNumActivity views = Robolectric.buildActivity(BizCompassBrowseNumActivity.class, intent).setup().get();
        ((CompassTitleTab) views.findViewById(R.id.titletab)).setCurrentTab(1);
        ListView list = ((PullToRefreshListView) views.findViewById(R.id.list)).getRefreshableView();
        java.util.List<String> shops = new java.util.ArrayList<>();
        AppStart.idleUntil(() -> {
            shops.clear();
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof DPObject) {
                    shops.add(((DPObject) item).getString("Value"));
                }
            }
            // Waits for exactly two shop rows; the list is rebuilt on each pass, so the order
            // asserted is the order shown.
            return shops.size() == 2;
        });
        assertEquals(Arrays.asList("40", "25"), shops);

        views.history.performClick();
        Intent months = shadowOf(views).getNextStartedActivity();
        // Views open the months page with type 2, which sums to 40 + 25 = 65.
        assertEquals(2, months.getIntExtra("type", 0));
        assertEquals(65.0, monthsTotal(months), 0.001);
    }

    @Test
    public void theCustomerPageListsWhereCustomersCameFromAndTheirMonths() throws Exception {
        CompassAnswers.DayRecord dianping = new CompassAnswers.DayRecord(System.currentTimeMillis() - DAY, 1001, 0, 0, 0, 0);
        dianping.customers = 3;
        CompassAnswers.DayRecord meituan = new CompassAnswers.DayRecord(System.currentTimeMillis() - 2 * DAY, 1002, 0, 0, 0, 0);
        meituan.customers = 4;
        // Only this record names a source; the other record, left at its default, must show under
        // "大众点评".
        meituan.source = "美团";
        data.records.add(dianping);
        data.records.add(meituan);
        BizCompassConsumerActivity customers = Robolectric.buildActivity(BizCompassConsumerActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) customers.findViewById(R.id.list)).getRefreshableView();
        java.util.Map<String, String> sources = new java.util.HashMap<>();
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof DPObject) {
                    sources.put(((DPObject) item).getString("Name"), ((DPObject) item).getString("Value"));
                }
            }
            return sources.size() == 2;
        });
        // Counts come back formatted as doubles, so 4 customers read "4.0".
        assertEquals("4.0", sources.get("美团"));
        assertEquals("3.0", sources.get("大众点评"));

        customers.history.performClick();
        Intent months = shadowOf(customers).getNextStartedActivity();
        // Customers open the months page with type 1, summing 3 + 4 = 7.
        assertEquals(1, months.getIntExtra("type", 0));
        assertEquals(7.0, monthsTotal(months), 0.001);
    }

    @Test
    public void theRevenueTabSumsYesterdayAndOpensADealsSales() throws Exception {
        data.deals.put(41, new CompassAnswers.Deal(41, "双人套餐", 99.0, System.currentTimeMillis() - 10 * DAY));
        data.records.add(new CompassAnswers.DayRecord(System.currentTimeMillis() - DAY, 1001, 41, 2, 2, 198.0));
        com.dianping.merchant.bizcompass.BizCompassMainActivity compass =
                Robolectric.buildActivity(com.dianping.merchant.bizcompass.BizCompassMainActivity.class).setup().get();
        com.dianping.merchant.t.fragment.BusinessCompassFragment[] revenue = new com.dianping.merchant.t.fragment.BusinessCompassFragment[1];
        // Waits for the revenue fragment to be attached with its view built, keeping the last
        // match among the fragment manager's fragments.
        AppStart.idleUntil(() -> {
            for (android.support.v4.app.Fragment f : compass.getSupportFragmentManager().getFragments()) {
                revenue[0] = f instanceof com.dianping.merchant.t.fragment.BusinessCompassFragment && f.getView() != null
                        ? (com.dianping.merchant.t.fragment.BusinessCompassFragment) f : revenue[0];
            }
            return revenue[0] != null;
        });
        TextView yesterday = (TextView) revenue[0].getView().findViewById(R.id.yesterday_consume);
        ListView list = ((PullToRefreshListView) revenue[0].getView().findViewById(R.id.list)).getRefreshableView();
        int[] row = {-1};
        // Remembers the index of the last deal row and waits for yesterday's figure to show as
        // well.
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getCount(); i++) {
                row[0] = list.getItemAtPosition(i) instanceof DPObject ? i : row[0];
            }
            return row[0] >= 0 && yesterday.getText().length() > 0;
        });
        // Yesterday's revenue over all shops: 500 + 120 + 198 = 818.
        assertEquals("818", yesterday.getText().toString());
        assertEquals("双人套餐", ((DPObject) list.getItemAtPosition(row[0])).getString("DealGroupName"));
        shadowOf(list).performItemClick(row[0]);
        // Clicking the deal row must start the deal detail activity, checked by resolving the
        // started intent.
        Intent sales = shadowOf(compass).getNextStartedActivity();
        assertEquals(com.dianping.merchant.t.businesscompass.activity.TuandanDealDetailActivity.class.getName(),
                DPApplication.instance().getPackageManager().resolveActivity(sales, 0).activityInfo.name);
    }

    @Test
    public void aShopsRevenueDetailListsItsDealsAndMonths() throws Exception {
        data.deals.put(41, new CompassAnswers.Deal(41, "双人套餐", 99.0, System.currentTimeMillis() - 10 * DAY));
        data.records.add(new CompassAnswers.DayRecord(System.currentTimeMillis() - DAY, 1002, 41, 2, 2, 198.0));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shopconsumedetail"));
        // Only `ShopId` is passed; the shop's name and its deals come from the server.
        intent.putExtra("detail", new DPObject("ShopSaleDo").edit().putInt("ShopId", 1002).generate());
        assertEquals(com.dianping.merchant.t.businesscompass.activity.ShopConsumeDetail.class.getName(),
                DPApplication.instance().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        com.dianping.merchant.t.businesscompass.activity.ShopConsumeDetail shop = Robolectric.buildActivity(
                com.dianping.merchant.t.businesscompass.activity.ShopConsumeDetail.class, intent).setup().get();
        android.view.ViewGroup rows = (android.view.ViewGroup) shop.findViewById(R.id.deal_history_list);
        // Waits until the deal history has rows. Child 0 carries the deal name, and the children
        // after it hold per-day counts.
        AppStart.idleUntil(() -> rows.getChildCount() > 0);
        assertEquals("示例餐厅", ((TextView) shop.findViewById(R.id.businesscompass_shopname)).getText().toString());
        assertEquals("双人套餐", ((TextView) rows.getChildAt(0).findViewById(R.id.deal_group_name)).getText().toString());
        int coupons = 0;
        for (int i = 1; i < rows.getChildCount(); i++) {
            coupons += Integer.parseInt(((TextView) rows.getChildAt(i).findViewById(R.id.history_consume)).getText().toString());
        }
        // These are the counts of shop 1002's three records: 3 and 1 from `setUp` plus 2 for the
        // deal, giving 6.
        assertEquals(6, coupons);
    }
}
