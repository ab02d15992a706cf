/*
 * Seeds the signed-in merchant's server data with one deal group holding three reviews and opens
 * the reputation activity on its third item. It waits for the deal-review fragment's view, then
 * for its list to load a deal row. The review count read from that row must be 2 at first, and 1
 * after the title's right segment is tapped. The SignedInMerchant rule supplies the server and the
 * demo account that the seeded deal belongs to.
 */
package com.dianping.merchant.reputation;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.merchant.t.fragment.DealCommentListFragment;
import com.dianping.standin.merchantapi.ReputationAnswers;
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
 * The old four-tab reputation screen: its deal-review tab lists the account's deals with their
 * Dianping review count, and its title switch counts their Meituan reviews instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ReputationMainTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    /**
     * Makes the shadow list build its rows, then returns ReviewAmount from the first DPObject row
     * and skips any other row. -1 means no deal row has loaded yet, and the waits below rely on
     * that.
     */
    private static int reviewsShown(ListView list) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof DPObject) {
                return ((DPObject) list.getItemAtPosition(i)).getInt("ReviewAmount");
            }
        }
        return -1;
    }

    @Test
    public void theDealTabCountsTheReviewsOfTheChosenSite() throws Exception {
        ReputationAnswers.Data data = merchant.server.answers(ReputationAnswers.class);
        ReputationAnswers.DealGroup deal = new ReputationAnswers.DealGroup(51, merchant.demo.shopAccountId, "双人套餐", "99", "2026-01-01");
        // Two reviews have 1 as their second argument and one has 2; the expected counts of 2 and
        // then 1 depend on that split.
        deal.reviews.add(new ReputationAnswers.Review(701, 1, "小王", 5, "很好吃", "2026-02-01"));
        deal.reviews.add(new ReputationAnswers.Review(702, 1, "小李", 4, "不错", "2026-02-02"));
        deal.reviews.add(new ReputationAnswers.Review(703, 2, "小张", 1, "一般", "2026-02-03"));
        data.dealGroups.add(deal);

        ReputationMainActivity home = Robolectric.buildActivity(ReputationMainActivity.class).setup().get();
        home.clickItem(2);
        // A one-element array lets the polling lambda store the fragment it finds, because a
        // captured local must be effectively final. If several fragments match, the last one that
        // has a view is kept.
        Fragment[] deals = new Fragment[1];
        AppStart.idleUntil(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                deals[0] = f instanceof DealCommentListFragment && f.getView() != null ? f : deals[0];
            }
            return deals[0] != null;
        });
        ListView list = ((PullToRefreshListView) deals[0].getView().findViewById(R.id.list)).getRefreshableView();
        AppStart.idleUntil(() -> reviewsShown(list) >= 0);
        assertEquals(2, reviewsShown(list));

        home.findViewById(R.id.segment_right).performClick();
        AppStart.idleUntil(() -> reviewsShown(list) == 1);
    }
}
