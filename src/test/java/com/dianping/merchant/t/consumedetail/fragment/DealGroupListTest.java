/*
 * Opens the statistics tab of the group-buy work area against consumption answers that hold deal
 * 61 and an admin name. Whether the account is in permitted decides which child fragment the tab
 * builds. With permission, the tab builds the deal list fragment, whose first row after the
 * headers is read. Without it, the tab builds only the permission fragment, which names the admin.
 * setUp seeds the shared data, and each test adds only what differs before the screen opens.
 */
package com.dianping.merchant.t.consumedetail.fragment;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.merchant.t.activity.TuanActivity;
import com.dianping.standin.merchantapi.ConsumeStatsAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The consumption statistics tab of the group-buy work area (dpmer://tuandata): an account that
 * may see them gets its deals with their sold and consumed counts; one that may not is told whom
 * to ask.
 */
@RunWith(RobolectricTestRunner.class)
public class DealGroupListTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    /**
     * Answer data shared with the server; it is filled in setUp and changed per test before the
     * screen opens, since the screen reads it while loading.
     */
    private ConsumeStatsAnswers.Data data;

    @Before
    public void setUp() {
        data = merchant.server.answers(ConsumeStatsAnswers.class);
        data.addDeal(merchant.demo.shopAccountId, new ConsumeStatsAnswers.Deal(61, "双人火锅套餐", "168", "2026-10-01", 40, 25));
        data.adminName = "王经理";
    }

    /**
     * Builds a fresh work area from the statistics link and returns the fragment of its selected
     * tab, found by that tab's tag.
     */
    private DealGroupListFragment openStatistics() {
        TuanActivity tuan = Robolectric.buildActivity(TuanActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuandata"))).setup().get();
        return (DealGroupListFragment) tuan.getSupportFragmentManager().findFragmentByTag(tuan.getFragmentTag(tuan.getCurrentIndex()));
    }

    @Test
    public void aPermittedAccountSeesItsDealsSales() throws Exception {
        data.permitted.add(merchant.demo.shopAccountId);
        DealGroupListFragment stats = openStatistics();
        // The deal list fragment is added once the permission reply arrives, so the test waits for
        // it and its view.
        AppStart.idleUntil(() -> stats.couponVerifiedRecordFragment != null && stats.couponVerifiedRecordFragment.getView() != null);
        ListView list = ((PullToRefreshListView) stats.couponVerifiedRecordFragment.getView().findViewById(R.id.list)).getRefreshableView();
        // Header rows come before the data rows, so the first deal sits at the header count rather
        // than at 0.
        int first = list.getHeaderViewsCount();
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            // Waits until the position after the headers holds a DPObject, which means the deals
            // reply has been bound to the list.
            return list.getCount() > first && list.getItemAtPosition(first) instanceof DPObject;
        });
        assertEquals("双人火锅套餐", ((DPObject) list.getItemAtPosition(first)).getString("DealName"));
        assertEquals(25, ((DPObject) list.getItemAtPosition(first)).getInt("ConsumedNum"));
    }

    @Test
    public void anAccountWithoutPermissionIsToldItsAdmin() throws Exception {
        DealGroupListFragment stats = openStatistics();
        // With no permitted entry, the tab builds the permission fragment instead, which the test
        // waits for.
        AppStart.idleUntil(() -> stats.permissonFragment != null && stats.permissonFragment.getView() != null);
        // The admin line joins a fixed label to data.adminName as setUp set it.
        assertEquals("管理员姓名：王经理", ((TextView) stats.permissonFragment.getView().findViewById(R.id.adminname)).getText().toString());
        // The deal list fragment is never created for this account, so its field stays null.
        assertEquals(null, stats.couponVerifiedRecordFragment);
    }
}
