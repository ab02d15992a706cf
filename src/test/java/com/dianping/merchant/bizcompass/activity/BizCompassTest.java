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
 * account's shops.
 */
@RunWith(RobolectricTestRunner.class)
public class BizCompassTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    private static final long DAY = 24L * 60 * 60 * 1000;
    private MerchantApiServer server;
    private CompassAnswers.Data data;

    @Before
    public void setUp() throws Exception {
        server = merchant.server;
        data = server.answers(CompassAnswers.class);
        MerchantApiState.Account demo = merchant.demo;
        server.state().addShop(new MerchantApiState.Shop(1002, "示例餐厅", "分店"));
        data.accountShops.put(demo.shopAccountId, Arrays.asList(1001, 1002));
        long now = System.currentTimeMillis();
        data.records.add(new CompassAnswers.DayRecord(now - DAY, 1002, 0, 0, 3, 120.0));
        data.records.add(new CompassAnswers.DayRecord(now - 2 * DAY, 1002, 0, 0, 1, 30.0));
        data.records.add(new CompassAnswers.DayRecord(now - DAY, 1001, 0, 0, 5, 500.0));
    }

    @After
    public void tearDown() {
        MerApplication.instance().bizShopConfig().reset();
    }

    @Test
    public void aPickedShopsConsumptionIsDrawn() throws Exception {
        Intent select = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://bizcompassshopselect"));
        assertEquals(BizCompassShopSelectActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(select, 0).activityInfo.name);
        BizCompassShopSelectActivity shops = Robolectric.buildActivity(BizCompassShopSelectActivity.class, select).setup().get();
        ListView list = ((PullToRefreshListView) shops.findViewById(R.id.list)).getRefreshableView();
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            return list.getAdapter().getCount() >= 4 && list.getItemAtPosition(3) instanceof DPObject;
        });
        shadowOf(list).performItemClick(3);
        assertEquals(Activity.RESULT_OK, shadowOf(shops).getResultCode());
        assertEquals("1002", MerApplication.instance().bizShopConfig().shopId());

        Intent detail = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://bizcompassconsumedetail"));
        detail.putExtra("detail", new DPObject("ConsumeShopItemDo").edit().putString("ShopName", "示例餐厅分店")
                .putString("YesterdayConsume", "120").putString("TotalConsume", "150")
                .putInt("OnlineHui", 1).putInt("OnlineTuan", 2).generate());
        detail.putExtra("type", 0);
        BizCompassConsumeDetailActivity consume = Robolectric.buildActivity(BizCompassConsumeDetailActivity.class, detail).setup().get();
        TextView recent = (TextView) consume.findViewById(R.id.threedayconsume);
        AppStart.idleUntil(() -> recent.getText().length() > 0);
        LineChart chart = (LineChart) consume.findViewById(R.id.chart);

        assertEquals(30, chart.getData().getXValCount());
        assertEquals(120f, chart.getData().getDataSetByIndex(0).getEntryForXIndex(29).getVal(), 0.001f);
        assertEquals(29, chart.getHighlighted().getXIndex());
    }

    @Test
    public void theDashboardSumsYesterdayOverTheAccountsShops() throws Exception {
        BizCompassNewMainActivity main = Robolectric.buildActivity(BizCompassNewMainActivity.class).setup().get();
        TextView value1 = (TextView) main.findViewById(R.id.value1);
        AppStart.idleUntil(() -> value1.getText().length() > 0);

        assertEquals("-1", MerApplication.instance().bizShopConfig().shopId());
        assertEquals(620.0, Double.parseDouble(value1.getText().toString().replace(",", "")), 0.001);
        assertEquals(2, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
