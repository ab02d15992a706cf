/*
 * Checks the deal revenue detail screen against a server seeded with one deal and one day's
 * record. setUp adds deal 88, put online 40 days before now. It also adds a record dated yesterday
 * for the demo shop, with 7 and 4 as its counts and 396.0 as its amount. The first test opens the
 * screen by its link, reads that record at the chart's last point, then flips the radio to read
 * the other count. The second test replaces the revenue route with a reply that holds only the
 * deal header, and checks that no chart data is built.
 */
package com.dianping.merchant.t.businesscompass.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.CompassAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.github.mikephil.charting.charts.LineChart;
import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * A deal's revenue detail (dpmer://tuandandealdetail, with the deal the compass list hands on):
 * the 30-day chart of its sales, switched to its consumption by the radio, as the server counts
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class TuandanDealDetailTest {

    /**
     * Signs the demo merchant in against a running server for each test; setUp reads that server
     * and the demo account from it.
     */
    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    /**
     * Milliseconds in one day, 86,400,000. The 24L literal makes DAY a long, so 40 * DAY
     * (3,456,000,000) is computed in long arithmetic rather than overflowing int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        server = merchant.server;
        CompassAnswers.Data data = server.answers(CompassAnswers.class);
        MerchantApiState.Account demo = merchant.demo;
        // now is read once so that the deal's online date and the record's day are measured from
        // the same instant: 40 days back yields the "40天" label, and one day back dates the record
        // yesterday.
        long now = System.currentTimeMillis();
        data.deals.put(88, new CompassAnswers.Deal(88, "双人套餐", 99.0, now - 40 * DAY));
        // The test later reads 7 as the sales value and 4 as the consumption value of this record,
        // both at the chart's last index.
        data.records.add(new CompassAnswers.DayRecord(now - DAY, demo.shopId, 88, 7, 4, 396.0));
    }

    @Test
    public void theChartShowsSalesThenConsumption() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuandandealdetail"));
        // Resolving the intent checks that the link is registered to this activity, before the
        // activity is built directly with the same intent.
        assertEquals(TuandanDealDetailActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        // The detail extra carries only the deal's id and name, as the compass list hands them on;
        // the online days and the chart values come from the server reply.
        intent.putExtra("detail", new DPObject("DealGroupSaleDo").edit().putInt("DealGroupId", 88)
                .putString("DealGroupName", "双人套餐").generate());
        TuandanDealDetailActivity detail = Robolectric.buildActivity(TuandanDealDetailActivity.class, intent).setup().get();
        LineChart chart = (LineChart) detail.findViewById(R.id.chart);
        // The chart is filled only after the revenue request returns, so the test waits until its
        // data is set.
        AppStart.idleUntil(() -> chart.getData() != null);

        // The record dated yesterday lands on x index 29, the last of the 30 daily points, so the
        // plotted window ends yesterday.
        assertEquals(7f, chart.getData().getDataSetByIndex(0).getEntryForXIndex(29).getVal(), 0.001f);
        // The label's prefix is stripped so that only the day count is compared; 40 follows from
        // the online date set 40 days before now.
        assertEquals("40天", ((TextView) detail.findViewById(R.id.tv_deal_online_time)).getText().toString().replace("在线时长：", ""));
        ((RadioButton) detail.findViewById(R.id.rb_consumption)).setChecked(true);
        // No wait comes first: checking the consumption radio is expected to rebuild the data set
        // at once from the reply already loaded, so index 29 now holds 4.
        assertEquals(4f, chart.getData().getDataSetByIndex(0).getEntryForXIndex(29).getVal(), 0.001f);
    }

    @Test
    public void aDealWithoutRevenueListShowsItsHeaderAndNoChart() throws Exception {
        // The overriding route answers the revenue path with a DealGroupSaleDo header (3 online
        // days) and no revenue list at all.
        server.route("/transaction/dealgrouprevenuedetail.mp", (call, state) -> new DPObject("DealGroupRevenueDetail").edit()
                .putObject("DealGroupSaleDo", new DPObject("DealGroupSaleDo").edit().putInt("DealGroupId", 88)
                        .putString("DealGroupName", "双人套餐").putInt("OnlineDays", 3).generate())
                .generate());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuandandealdetail"));
        intent.putExtra("detail", new DPObject("DealGroupSaleDo").edit().putInt("DealGroupId", 88)
                .putString("DealGroupName", "双人套餐").generate());
        TuandanDealDetailActivity detail = Robolectric.buildActivity(TuandanDealDetailActivity.class, intent).setup().get();
        TextView online = (TextView) detail.findViewById(R.id.tv_deal_online_time);
        // The online label ending in 3天 shows that the reply has been handled; only after that
        // does the absent chart data mean anything.
        AppStart.idleUntil(() -> online.getText().toString().endsWith("3天"));

        assertEquals(null, ((LineChart) detail.findViewById(R.id.chart)).getData());
    }
}
