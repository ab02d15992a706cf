package com.dianping.tuan.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.ConsumeStatsAnswers;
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
 * The consumption statistics as the verification records' link opens them (dpmer://consumelist):
 * the account's deals with their sold and consumed counts.
 */
@RunWith(RobolectricTestRunner.class)
public class AllConsumeListTest {

    /**
     * A JUnit rule, so each test gets a fresh signed-in merchant and server; its demo account
     * supplies the shop account id used below.
     */
    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void theDealsConsumptionIsListed() throws Exception {
        ConsumeStatsAnswers.Data data = merchant.server.answers(ConsumeStatsAnswers.class);
        // The deal is keyed by the demo account, the one signed in; its last argument, 12, is what
        // the row later reports as ConsumedNum.
        data.addDeal(merchant.demo.shopAccountId, new ConsumeStatsAnswers.Deal(62, "单人午餐", "48", "2026-11-01", 30, 12));
        data.permitted.add(merchant.demo.shopAccountId);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumelist"));
        // Resolving through the package manager checks the manifest's intent filter for this link,
        // not just that the class exists.
        assertEquals(AllConsumeListActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        AllConsumeListActivity stats = Robolectric.buildActivity(AllConsumeListActivity.class, intent).setup().get();
        Fragment list = stats.getSupportFragmentManager().findFragmentById(R.id.all_consume_list);
        // PullToRefreshListView wraps the real ListView, so rows and headers are read from the
        // inner one that getRefreshableView returns.
        ListView rows = ((PullToRefreshListView) list.getView().findViewById(R.id.list)).getRefreshableView();
        // Header rows come first in the list's positions, so the first deal sits at the header
        // count; with one header, for example, it is position 1.
        int first = rows.getHeaderViewsCount();
        AppStart.idleUntil(() -> {
            // Robolectric does not lay out items by itself: populateItems exposes the adapter's
            // current rows before each check, and the loop repeats until a DPObject row has
            // arrived.
            shadowOf(rows).populateItems();
            return rows.getCount() > first && rows.getItemAtPosition(first) instanceof DPObject;
        });
        assertEquals("单人午餐", ((DPObject) rows.getItemAtPosition(first)).getString("DealName"));
        assertEquals(12, ((DPObject) rows.getItemAtPosition(first)).getInt("ConsumedNum"));
    }
}
